/*
 * Toggles content playback from the bottom button: it pauses when playing and resumes otherwise.
 */
package com.jalvirix.rumian.feature.story

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

internal suspend fun StoryDetailViewModel.tryToggleFromBottomButton(st: PlaybackUiState) {
    if (st.isContentPlaying) {
        playback.pauseContent()
        return
    }
    playback.resumeContent()
}
