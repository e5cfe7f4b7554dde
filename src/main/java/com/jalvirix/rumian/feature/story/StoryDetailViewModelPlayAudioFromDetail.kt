/*
 * Responds to a tap on a story audio from the detail screen. If that story is already the loaded
 * playback content, it opens the player while a preview is active, pauses if playing, or resumes
 * otherwise. If not, it launches the story, then opens the player or shows a toast on failure.
 */
package com.jalvirix.rumian.feature.story

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver

internal suspend fun StoryDetailViewModel.playAudioFromDetail(audioId: Long) {
    // Ids of zero or below are ignored with no effect.
    if (audioId <= 0) return
    val st = playback.state.value

    if (st.contentType == ContentType.STORY && st.contentId == audioId) {
        when {
            st.isContentPreviewActive -> {
                _effect.emit(StoryDetailUiEffect.NavigateToPlayer(contentType = "story", contentId = audioId))
                return
            }

            st.isContentPlaying -> {
                playback.pauseContent()
                return
            }

            else -> {
                playback.resumeContent()
                return
            }
        }
    }

    // A thrown launch error becomes a toast with a fixed fallback message instead of a crash.
    // Navigation happens only after a successful launch.
    val launchResult = runCatching {
        contentPlaybackLauncher.launch(contentType = ContentType.STORY, contentId = audioId)
    }
    val t = launchResult.exceptionOrNull()
    if (t != null) {
        val msg = RequestErrorMessageResolver.resolve(t, "音频播放失败")
        _effect.emit(StoryDetailUiEffect.ShowToast(msg))
        return
    }

    _effect.emit(StoryDetailUiEffect.NavigateToPlayer(contentType = "story", contentId = audioId))
}
