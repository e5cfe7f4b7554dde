package com.jalvirix.rumian.feature.playlist.detail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember

/**
 * 添加到歌单的列表内容。
 *
 * 输入：
 * - 歌单选项列表、添加中状态和选择回调。
 *
 * 输出：
 * - `PlaylistChoiceRow` 列表项。
 */
internal fun LazyListScope.PlaylistDetailAddToPlaylistItemContent(
    items: List<PlaylistDetailPlaylistChoiceUi>,
    addingPlaylistId: Long?,
    onAddToPlaylist: (Long) -> Unit
) = itemsIndexed(
    items = items,
    key = { _, playlist -> playlist.id }
) { _, playlist ->
    PlaylistChoiceRow(
        playlist,
        addingPlaylistId == playlist.id,
        addingPlaylistId == null,
        remember(onAddToPlaylist, playlist) { PlaylistDetailChoiceClickAction(onAddToPlaylist, playlist) }
    )
}
