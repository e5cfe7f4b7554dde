/*
 * Wraps a block and runs it with the manager's coordinator as its receiver, returning its result.
 */
package com.jalvirix.rumian.capability.playback.manager

internal class CoordinatorSubmission<T>(
    private val block: suspend PlaybackCoordinator.() -> T,
    private val impl: AudioPlaybackManagerImpl
) {
    suspend fun run(): T = block(impl.coordinator)
}
