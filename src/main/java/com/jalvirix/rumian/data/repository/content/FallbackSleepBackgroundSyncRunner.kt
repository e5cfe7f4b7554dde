/*
 * Runs a new FallbackSleepBackgroundSync inside coordinator.runCatchingCancellable, returns Unit,
 * and discards whatever that call returns.
 */
package com.jalvirix.rumian.data.repository.content

internal class FallbackSleepBackgroundSyncRunner(
    private val coordinator: ContentSyncCoordinator,
) {
    suspend operator fun invoke() {
        coordinator.runCatchingCancellable { FallbackSleepBackgroundSync(coordinator).invoke() }
    }
}
