/*
 * Adapts a snapshot collector to take playback UI states, converting each state with the view
 * model's toPlayingSnapshot and passing the result on.
 */
package com.jalvirix.rumian.feature.favorite

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.feature.favorite.FavoriteViewModel.PlayingSnapshot

internal class PlayingStateMapCollector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<PlayingSnapshot>,
    private val viewModel: FavoriteViewModel
) : kotlinx.coroutines.flow.FlowCollector<PlaybackUiState> {
    override suspend fun emit(value: PlaybackUiState) {
            // with(viewModel) makes the view model the receiver, so toPlayingSnapshot can be
            // called on value.
            collector.emit(with(viewModel) { value.toPlayingSnapshot() })
    }
}
