/*
 * Starts playback of a story history entry via the content launcher.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.capability.playback.model.ContentType

internal suspend fun PlayHistoryViewModel.launchStory(id: Long) {
    contentPlaybackLauncher.launch(ContentType.STORY, id)
}
