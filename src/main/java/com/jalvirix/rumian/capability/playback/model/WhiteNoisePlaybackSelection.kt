/*
 * Holds the sound ids of playing and paused white-noise tracks, plus one shared empty value.
 */
package com.jalvirix.rumian.capability.playback.model

data class WhiteNoisePlaybackSelection(
    val playingIds: Set<Long>,
    val pausedIds: Set<Long>,
) {
    companion object {
        val Empty = WhiteNoisePlaybackSelection(emptySet(), emptySet())
    }
}
