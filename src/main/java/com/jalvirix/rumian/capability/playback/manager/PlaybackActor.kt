/*
 * Runs submitted suspend blocks one at a time under a single mutex and returns each block's
 * result.
 */
package com.jalvirix.rumian.capability.playback.manager

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class PlaybackActor @Inject constructor() {
    private val mutex = Mutex()

    suspend fun <T> submit(block: suspend () -> T): T = mutex.withLock { block() }
}
