/*
 * Handles a play tap on the meditation detail screen. If this meditation is already the active
 * content, the tap opens the player, pauses or resumes it. Otherwise playback is launched, and
 * then the player opens, or a toast reports the failure.
 */
package com.jalvirix.rumian.feature.meditation

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver

internal suspend fun MeditationDetailViewModel.playAudioFromDetail(audioId: Long) {
    // Non-positive ids are ignored with no feedback.
    if (audioId <= 0L) return

    val state = playback.state.value
    if (state.contentType == ContentType.MEDITATION && state.contentId == audioId) {
        when {
            // While a preview is active, the tap opens the full player instead of toggling
            // playback.
            state.isContentPreviewActive -> {
                _effect.emit(
                    MeditationDetailUiEffect.NavigateToPlayer(
                        "meditation",
                        audioId
                    )
                )
            }
            state.isContentPlaying -> playback.pauseContent()
            else -> playback.resumeContent()
        }
        return
    }

    val result = runCatching {
        contentPlaybackLauncher.launch(ContentType.MEDITATION, audioId)
    }

    result.onFailure { throwable ->
        val message = RequestErrorMessageResolver.resolve(
            throwable,
            "音频播放失败"
        )
        _effect.emit(MeditationDetailUiEffect.ShowToast(message))
        // Returning here keeps a failed launch from navigating to the player.
        return
    }

    _effect.emit(
        MeditationDetailUiEffect.NavigateToPlayer(
            "meditation",
            audioId
        )
    )
}
