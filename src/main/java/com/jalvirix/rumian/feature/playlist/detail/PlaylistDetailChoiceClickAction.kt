/*
 * Wraps a callback and one playlist choice so a click reports that playlist's id.
 */
package com.jalvirix.rumian.feature.playlist.detail

/** 选中歌单时以该歌单 id 回调添加。 */
internal class PlaylistDetailChoiceClickAction(
    val onAddToPlaylist: (Long) -> Unit,
    val item: PlaylistDetailPlaylistChoiceUi
) : () -> Unit {
    override fun invoke() {
        onAddToPlaylist(item.id)
    }
}
