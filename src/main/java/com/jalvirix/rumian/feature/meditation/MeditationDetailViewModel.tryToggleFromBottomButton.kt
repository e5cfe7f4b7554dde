/*
 * Toggles content playback from the bottom button. It pauses when the passed state reports playing
 * and resumes otherwise.
 */
package com.jalvirix.rumian.feature.meditation

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

internal suspend fun MeditationDetailViewModel.tryToggleFromBottomButton(
    playbackState: PlaybackUiState
) {
    if (playbackState.isContentPlaying) {
        playback.pauseContent()
    } else {
        playback.resumeContent()
    }
}
