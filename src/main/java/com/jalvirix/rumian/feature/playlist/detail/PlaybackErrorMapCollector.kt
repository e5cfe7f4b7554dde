/*
 * Adapts a collector of error messages so it can receive playback states directly, forwarding each
 * state's message in order, null included.
 */
package com.jalvirix.rumian.feature.playlist.detail

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.FlowCollector

private class PlaybackErrorMapCollector<T>(
    private val collector: FlowCollector<String?>,
) : FlowCollector<PlaybackUiState> {

    override suspend fun emit(value: PlaybackUiState) {
        collector.emit(value.errorMessage)
    }
}
