/*
 * Wraps one coordinator stopAll call as a suspend task.
 */
package com.jalvirix.rumian.capability.playback.manager

internal class StopAllTask(private val impl: AudioPlaybackManagerImpl) {
    suspend fun run() {
        impl.coordinator.stopAll()
    }
}
