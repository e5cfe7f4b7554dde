/*
 * Folds cached playlist-detail rows into the view model's UI state. Playlist-level fields come
 * from the first row, and each row becomes one item. Null or blank cached values keep what the
 * state already holds, so an empty list changes only the items and the count.
 */
package com.jalvirix.rumian.feature.playlist.detail

import com.jalvirix.rumian.core.database.entity.PlaylistDetailCacheEntity

private class CachedDetailUpdater(
    private val viewModel: PlaylistDetailViewModel,
) {

    suspend operator fun invoke(cachedItems: List<PlaylistDetailCacheEntity>) {
        // Playlist-level fields are read from the first row only. When that row has no item count,
        // the list size is used, so three rows with a null count give 3.
        val first = cachedItems.firstOrNull()
        // Trimmed text that ends up blank falls back to the current value. A resource type that is
        // only whitespace becomes an empty string instead, because it falls back only on null.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            playlistName = first?.playlistName
                ?.trim()
                .orEmpty()
                .ifBlank { viewModel._uiState.value.playlistName },
            playlistCoverUrl = first?.playlistCover
                ?.trim()
                .orEmpty()
                .ifBlank { viewModel._uiState.value.playlistCoverUrl },
            playlistCoverResourceType = first?.playlistCoverResourceType
                ?.trim()
                ?: viewModel._uiState.value.playlistCoverResourceType,
            playlistCoverResourceId = first?.playlistCoverResourceId ?: viewModel._uiState.value.playlistCoverResourceId,
            playlistCoverVersion = first?.playlistCoverVersion ?: viewModel._uiState.value.playlistCoverVersion,
            itemCount = first?.playlistItemCount ?: cachedItems.size,
            items = cachedItems.map { with(viewModel) { it.toPlaylistDetailItemUi() } },
        )
    }
}
