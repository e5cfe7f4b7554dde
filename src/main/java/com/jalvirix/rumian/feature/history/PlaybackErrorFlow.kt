/*
 * Maps each upstream playback state to its error message, emitting once per state, so null and
 * repeated messages pass through.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PlaybackErrorFlow(private val upstream: Flow<PlaybackUiState>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { state ->
            collector.emit(state.errorMessage)
        }
    }
}
