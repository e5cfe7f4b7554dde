/*
 * Maps a stream of playback states to white noise selections, emitting exactly one selection for
 * each incoming state.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.model.WhiteNoisePlaybackSelection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

internal fun Flow<PlaybackUiState>.toWhiteNoiseSelections(): Flow<WhiteNoisePlaybackSelection> {
    // Nothing is deduplicated here, so identical consecutive selections are emitted again; the
    // flow is cold and runs only while collected.
    return transform { playState ->
        emitWhiteNoiseSelection(playState)
    }
}
