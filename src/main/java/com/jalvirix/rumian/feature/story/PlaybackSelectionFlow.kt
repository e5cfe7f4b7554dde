/*
 * Exposes a PlaybackUiState flow as DetailPlaybackSelection values. Each collect call starts its
 * own upstream collection and maps the states through PlaybackSelectionCollector.
 */
package com.jalvirix.rumian.feature.story

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaybackSelectionFlow(
    private val upstream: Flow<PlaybackUiState>
) : Flow<DetailPlaybackSelection> {
    override suspend fun collect(collector: FlowCollector<DetailPlaybackSelection>) {
        upstream.collect(PlaybackSelectionCollector(collector))
    }
}
