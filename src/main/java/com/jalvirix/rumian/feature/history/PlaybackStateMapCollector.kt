/*
 * Adapts a snapshot collector to accept PlaybackUiState, converting each value with the view
 * model's toPlayingSnapshot extension before forwarding it downstream.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.FlowCollector

class PlaybackStateMapCollector(
    private val collector: FlowCollector<PlayHistoryViewModel.PlayingSnapshot>,
    private val viewModel: PlayHistoryViewModel,
) : FlowCollector<PlaybackUiState> {

    override suspend fun emit(value: PlaybackUiState) {
        collector.emit(with(viewModel) { value.toPlayingSnapshot() })
    }
}
