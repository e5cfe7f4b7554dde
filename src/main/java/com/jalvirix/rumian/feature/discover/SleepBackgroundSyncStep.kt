/*
 * Suspending step; any exception thrown by the repository sync reaches the caller uncaught.
 */
package com.jalvirix.rumian.feature.discover

/**
 * SLEEP_BACKGROUND 同步单步：调用仓库 `sync`。
 */
private suspend fun DiscoverViewModel.syncSleepBackgroundStep() {
    sleepBackgroundSoundRepository.sync()
}
