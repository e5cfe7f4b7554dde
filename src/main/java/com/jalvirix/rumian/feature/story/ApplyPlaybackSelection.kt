/*
 * Copies the playing audio id and the play state from a playback selection into the detail screen
 * state.
 */
package com.jalvirix.rumian.feature.story

import kotlinx.coroutines.flow.update

suspend fun StoryDetailViewModel.applyPlaybackSelection(selection: DetailPlaybackSelection) {
    _uiState.update { state ->
        state.copy(
            currentAudioId = selection.audioId,
            isPlaying = selection.isPlaying
        )
    }
}
