/*
 * Replaces the playlist choices in the UI state with the given cached playlists, leaving out the
 * playlist currently shown.
 */
package com.jalvirix.rumian.feature.playlist.detail

import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity

private class PlaylistChoicesUpdater(
    private val viewModel: PlaylistDetailViewModel,
) {

    suspend operator fun invoke(playlists: List<PlaylistCacheEntity>) {
        // The current playlist id is read on every call. copy keeps all other UI fields as they
        // are.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            playlistChoices = playlists
                .filter { playlist -> playlist.playlistId != viewModel.currentPlaylistId }
                .map { with(viewModel) { it.toPlaylistChoiceUi() } },
        )
    }
}
