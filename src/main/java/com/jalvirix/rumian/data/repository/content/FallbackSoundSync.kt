/*
 * Calls syncSound on the coordinator's sound sync repository and returns its Int result.
 */
package com.jalvirix.rumian.data.repository.content

internal class FallbackSoundSync(
    private val coordinator: ContentSyncCoordinator,
) {
    suspend operator fun invoke(): Int {
        return coordinator.soundSyncRepository.syncSound()
    }
}
