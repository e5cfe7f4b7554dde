/*
 * Suspending step; any exception thrown by the repository sync reaches the caller uncaught.
 */
package com.jalvirix.rumian.feature.discover

/**
 * SOUND 同步单步：调用仓库 `syncSound`。
 */
private suspend fun DiscoverViewModel.syncSoundStep() {
    soundSyncRepository.syncSound()
}
