/*
 * Splits white-noise tracks into sets of playing and paused sound ids.
 */
package com.jalvirix.rumian.capability.playback.model

import java.util.LinkedHashSet

fun List<WhiteNoiseTrack>.toWhiteNoisePlaybackSelection(): WhiteNoisePlaybackSelection {
    if (isEmpty()) return WhiteNoisePlaybackSelection.Empty

    // Insertion-ordered sets keep the list's order and drop repeats, so one soundId can appear in
    // both sets if its tracks differ.
    val playingIds = LinkedHashSet<Long>(size)
    val pausedIds = LinkedHashSet<Long>(size)
    forEach { track ->
        if (track.isPlaying) {
            playingIds += track.soundId
        } else {
            pausedIds += track.soundId
        }
    }
    return WhiteNoisePlaybackSelection(
        playingIds = playingIds,
        pausedIds = pausedIds,
    )
}
