/*
 * Adapts a PlaybackUiState flow to the snapshot collector, turning each state into a
 * PlaylistPlayingSnapshot and passing it straight on.
 */
package com.jalvirix.rumian.feature.playlist.detail

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import kotlinx.coroutines.flow.FlowCollector

class PlaylistDetailViewModelPlayingStateMapCollector(
    private val collector: FlowCollector<PlaylistDetailViewModel.PlaylistPlayingSnapshot>,
    private val viewModel: PlaylistDetailViewModel
) : FlowCollector<PlaybackUiState> {
    override suspend fun emit(state: PlaybackUiState) {
        // with(viewModel) is what brings the toPlaylistPlayingSnapshot extension into scope.
        collector.emit(with(viewModel) { state.toPlaylistPlayingSnapshot() })
    }
}
