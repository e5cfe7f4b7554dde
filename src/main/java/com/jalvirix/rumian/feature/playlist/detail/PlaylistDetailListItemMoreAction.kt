/*
 * Binds one item to the more callback as a no-argument action for the more button.
 */
package com.jalvirix.rumian.feature.playlist.detail

/** 点击列表项“更多”按钮时回调该项。 */
internal class PlaylistDetailListItemMoreAction(
    val onClickMore: (PlaylistDetailItemUi) -> Unit,
    val item: PlaylistDetailItemUi
) : () -> Unit {
    override fun invoke() {
        onClickMore(item)
    }
}
