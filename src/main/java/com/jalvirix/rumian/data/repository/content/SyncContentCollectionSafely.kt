/*
 * Runs the content collection repository's sync inside runCatchingCancellable and returns that
 * wrapper's result.
 */
package com.jalvirix.rumian.data.repository.content

internal suspend fun ContentSyncCoordinator.syncContentCollectionSafely() = runCatchingCancellable {
    contentCollectionRepository.sync()
}
