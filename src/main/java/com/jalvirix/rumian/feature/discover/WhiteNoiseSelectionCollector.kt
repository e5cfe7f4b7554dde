/*
 * Turns one playback state snapshot into a white noise selection and emits it to the surrounding
 * flow collector; toWhiteNoiseSelections uses it as its per-item step.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.model.WhiteNoisePlaybackSelection
import com.jalvirix.rumian.capability.playback.model.toWhiteNoisePlaybackSelection

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<WhiteNoisePlaybackSelection>.emitWhiteNoiseSelection(
    playState: PlaybackUiState,
) {
    // Only whiteNoises is read, so other playback fields never change the emitted value.
    emit(playState.whiteNoises.toWhiteNoisePlaybackSelection())
}
