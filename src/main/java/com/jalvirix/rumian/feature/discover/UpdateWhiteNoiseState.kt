/*
 * Copies the playing and paused white noise ID sets from a playback selection into the Discover UI
 * state.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.capability.playback.model.WhiteNoisePlaybackSelection

import kotlinx.coroutines.flow.update

internal fun DiscoverViewModel.updateWhiteNoiseState(
    playback: WhiteNoisePlaybackSelection,
) {
    // Both sets change in one update, so observers never see one refreshed without the other.
    _uiState.update {
        it.copy(
            playingWhiteNoiseIds = playback.playingIds,
            pausedWhiteNoiseIds = playback.pausedIds
        )
    }
}
