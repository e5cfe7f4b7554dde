/*
 * Runs a new FallbackContentCollectionSync inside coordinator.runCatchingCancellable, returns
 * Unit, and discards whatever that call returns.
 */
package com.jalvirix.rumian.data.repository.content

internal class FallbackContentCollectionSyncRunner(
    private val coordinator: ContentSyncCoordinator,
) {
    suspend operator fun invoke() {
        coordinator.runCatchingCancellable { FallbackContentCollectionSync(coordinator).invoke() }
    }
}
