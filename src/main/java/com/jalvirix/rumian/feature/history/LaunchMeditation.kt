/*
 * Starts playback of a meditation history entry via the content launcher.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.capability.playback.model.ContentType

internal suspend fun PlayHistoryViewModel.launchMeditation(id: Long) {
    contentPlaybackLauncher.launch(ContentType.MEDITATION, id)
}
