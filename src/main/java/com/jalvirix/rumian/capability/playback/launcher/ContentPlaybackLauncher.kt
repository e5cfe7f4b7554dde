/*
 * Declares one suspending entry point that takes a content type and an audio id.
 */
package com.jalvirix.rumian.capability.playback.launcher

import com.jalvirix.rumian.capability.playback.model.ContentType

interface ContentPlaybackLauncher {
    suspend fun launch(contentType: ContentType, audioId: Long)
}
