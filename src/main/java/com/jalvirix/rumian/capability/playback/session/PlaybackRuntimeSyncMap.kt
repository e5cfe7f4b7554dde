/*
 * Turns a flow of playback UI states into a flow of runtime snapshots; the upstream is collected
 * only when collect runs, with the downstream collector wrapped in a mapping collector.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PlaybackRuntimeSyncMap(
    private val flow: Flow<PlaybackUiState>,
    private val sessionManager: SleepSessionManager,
) : Flow<RuntimePlaybackSnapshot> {
    override suspend fun collect(collector: FlowCollector<RuntimePlaybackSnapshot>) {
        flow.collect(PlaybackRuntimeSyncMapCollector(collector, sessionManager))
    }
}
