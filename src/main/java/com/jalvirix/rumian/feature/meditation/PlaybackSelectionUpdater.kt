/*
 * Writes each playback selection into the detail UI state as the playing track id and the playing
 * flag, leaving every other state field as it was.
 */
package com.jalvirix.rumian.feature.meditation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PlaybackSelectionUpdater(
    private val viewModel: MeditationDetailViewModel,
) : FlowCollector<DetailPlaybackSelection> {
    override suspend fun emit(value: DetailPlaybackSelection) {
        viewModel._uiState.update { state ->
            state.copy(
                playTrackId = value.audioId,
                isDetailAudioPlaying = value.isPlaying,
            )
        }
    }
}
