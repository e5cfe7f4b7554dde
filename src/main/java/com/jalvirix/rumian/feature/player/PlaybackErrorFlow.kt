/*
 * Turns playback UI states into their error messages, emitting one value per upstream state,
 * including nulls and repeated messages; each collection collects upstream anew.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PlaybackErrorFlow(
    private val upstream: Flow<PlaybackUiState>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { state -> collector.emit(state.errorMessage) }
    }
}
