/*
 * Runs a new ChangedCategorySync inside coordinator.runCatchingCancellable and discards whatever
 * that call returns.
 */
package com.jalvirix.rumian.data.repository.content

internal class ChangedCategorySyncRunner(
    private val coordinator: ContentSyncCoordinator,
) {
    suspend operator fun invoke() {
        coordinator.runCatchingCancellable { ChangedCategorySync(coordinator).invoke() }
    }
}
