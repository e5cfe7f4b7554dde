/*
 * Binds one detail item to a click callback as a no-argument action to pass around.
 */
package com.jalvirix.rumian.feature.playlist.detail

/** 点击歌单详情列表项时回调该项。 */
internal class PlaylistDetailListItemClickAction(
    val onClickItem: (PlaylistDetailItemUi) -> Unit,
    val item: PlaylistDetailItemUi
) : () -> Unit {
    override fun invoke() {
        onClickItem(item)
    }
}
