/*
 * Runs the sound sync repository's syncSound inside runCatchingCancellable and returns that
 * wrapper's result.
 */
package com.jalvirix.rumian.data.repository.content

internal suspend fun ContentSyncCoordinator.syncSoundSafely() = runCatchingCancellable {
    soundSyncRepository.syncSound()
}
