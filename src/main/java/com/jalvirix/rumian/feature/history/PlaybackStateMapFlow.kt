/*
 * A cold flow of playing snapshots built on a PlaybackUiState flow; each collect subscribes to the
 * upstream again and maps every state through PlaybackStateMapCollector.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaybackStateMapFlow(
    private val upstream: Flow<PlaybackUiState>,
    private val viewModel: PlayHistoryViewModel,
) : Flow<PlayHistoryViewModel.PlayingSnapshot> {

    override suspend fun collect(collector: FlowCollector<PlayHistoryViewModel.PlayingSnapshot>) {
        upstream.collect(PlaybackStateMapCollector(collector, viewModel))
    }
}
