/*
 * Maps global playback state to the detail screen's selection. The content id and playing flag
 * pass through only for meditation content; for any other content the id becomes null and playing
 * becomes false.
 */
package com.jalvirix.rumian.feature.meditation

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.FlowCollector

class PlaybackSelectionCollector(
    private val downstream: FlowCollector<DetailPlaybackSelection>,
) : FlowCollector<PlaybackUiState> {
    override suspend fun emit(value: PlaybackUiState) {
        val isMeditation = value.contentType == ContentType.MEDITATION
        downstream.emit(
            DetailPlaybackSelection(
                audioId = if (isMeditation) value.contentId else null,
                isPlaying = isMeditation && value.isContentPlaying,
            ),
        )
    }
}
