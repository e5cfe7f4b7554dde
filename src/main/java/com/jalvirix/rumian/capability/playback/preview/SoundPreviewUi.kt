/*
 * Preview display state that derives elapsed seconds and a progress fraction from its total and
 * remaining seconds.
 */
package com.jalvirix.rumian.capability.playback.preview

import kotlin.ranges.coerceIn

data class SoundPreviewUi(
    val soundId: Long,
    val title: String,
    val iconCode: String? = null,
    val colorHex: String? = null,
    val totalSeconds: Int = 30,
    val remainingSeconds: Int = 30,
    val isPlaying: Boolean = true,
    val isEnded: Boolean = false
) {
    /**
     * With a total of 30 and 12 remaining, this is 18; with more remaining than the total, it is
     * 0.
     */
    val elapsedSeconds: Int
        get() = (totalSeconds - remainingSeconds).coerceIn(0, totalSeconds)

    val progress: Float
        get() {
            // A zero or negative total gives 0 without dividing; 18 of 30 gives 0.6.
            if (totalSeconds <= 0) return 0f
            return (elapsedSeconds.toFloat() / totalSeconds.toFloat()).coerceIn(0f, 1f)
        }
}
