/*
 * A cold flow that starts a new upstream collection on each collect and re-emits each state's
 * error message, null included, with no deduplication.
 */
package com.jalvirix.rumian.feature.favorite

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PlaybackErrorFlow(
    private val upstream: Flow<PlaybackUiState>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(object : FlowCollector<PlaybackUiState> {
            override suspend fun emit(value: PlaybackUiState) {
                // Null and blank values pass through, so downstream collectors must filter them.
                collector.emit(value.errorMessage)
            }
        })
    }
}
