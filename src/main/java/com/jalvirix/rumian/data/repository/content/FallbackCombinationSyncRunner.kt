/*
 * Runs a new FallbackCombinationSync inside coordinator.runCatchingCancellable and discards
 * whatever that call returns.
 */
package com.jalvirix.rumian.data.repository.content

internal class FallbackCombinationSyncRunner(
    private val coordinator: ContentSyncCoordinator,
) {
    suspend operator fun invoke() {
        coordinator.runCatchingCancellable { FallbackCombinationSync(coordinator).invoke() }
    }
}
