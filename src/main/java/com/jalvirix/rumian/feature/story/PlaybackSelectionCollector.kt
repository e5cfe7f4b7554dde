/*
 * Turns each playback UI state into a DetailPlaybackSelection and passes it to the downstream
 * collector that PlaybackSelectionFlow supplies.
 */
package com.jalvirix.rumian.feature.story

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.FlowCollector

class PlaybackSelectionCollector<T>(
    private val downstream: FlowCollector<DetailPlaybackSelection>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val ui = value as PlaybackUiState
        // Content that is not a story maps to a null audio id and to not playing, so no story
        // track looks current.
        val isStory = ui.contentType == ContentType.STORY
        downstream.emit(
            DetailPlaybackSelection(
                audioId = if (isStory) ui.contentId else null,
                isPlaying = isStory && ui.isContentPlaying
            )
        )
    }
}
