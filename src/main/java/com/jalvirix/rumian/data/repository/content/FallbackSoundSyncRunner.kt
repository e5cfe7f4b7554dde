/*
 * Runs a new FallbackSoundSync inside coordinator.runCatchingCancellable and discards whatever
 * that call returns.
 */
package com.jalvirix.rumian.data.repository.content

internal class FallbackSoundSyncRunner(
    private val coordinator: ContentSyncCoordinator,
) {
    suspend operator fun invoke() {
        coordinator.runCatchingCancellable { FallbackSoundSync(coordinator).invoke() }
    }
}
