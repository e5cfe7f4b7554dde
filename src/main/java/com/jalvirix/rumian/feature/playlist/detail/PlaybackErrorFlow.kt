/*
 * Exposes only the error message of each playback state. Null messages pass through unchanged, so
 * collectors decide how to treat them.
 */
package com.jalvirix.rumian.feature.playlist.detail

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

private class PlaybackErrorFlow(
    private val upstream: Flow<PlaybackUiState>,
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collector starts its own collection of upstream, since nothing is cached here.
        upstream.map { it.errorMessage }.collect(collector)
    }
}
