/*
 * A cold flow that, on each collect, collects the playback state source through
 * PlaybackSelectionCollector and forwards the mapped selections to the caller's collector.
 */
package com.jalvirix.rumian.feature.meditation

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaybackSelectionFlow(
    private val source: Flow<PlaybackUiState>,
) : Flow<DetailPlaybackSelection> {
    override suspend fun collect(collector: FlowCollector<DetailPlaybackSelection>) {
        source.collect(PlaybackSelectionCollector(collector))
    }
}
