/*
 * Passes each runtime playback snapshot it receives straight to the session manager to be
 * persisted, one call per emit.
 */
package com.jalvirix.rumian.capability.playback.session

import kotlinx.coroutines.flow.FlowCollector

private class PlaybackRuntimeSyncCollector(
    private val sessionManager: SleepSessionManager,
) : FlowCollector<RuntimePlaybackSnapshot> {
    override suspend fun emit(value: RuntimePlaybackSnapshot) {
        sessionManager.persistRuntimePlaybackSnapshot(value)
    }
}
