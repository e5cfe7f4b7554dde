/*
 * Maps each upstream playback UI state to a runtime snapshot and hands it to the wrapped
 * downstream collector.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackRuntimeSyncMapCollector<T>(
    private val collector: FlowCollector<RuntimePlaybackSnapshot>,
    private val sessionManager: SleepSessionManager,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast, so a value that is not a PlaybackUiState throws here; the current
        // request is read again on every emit rather than captured once.
        collector.emit(
            (value as PlaybackUiState)
                .toRuntimePlaybackSnapshot(sessionManager._currentRequest.value)
        )
    }
}
