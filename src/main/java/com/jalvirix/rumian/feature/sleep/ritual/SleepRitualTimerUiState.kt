/*
 * Holds one ritual step's timer; remaining time and progress derive from duration and elapsed
 * seconds, clamped against overrun.
 */
package com.jalvirix.rumian.feature.sleep.ritual

data class SleepRitualTimerUiState(
    val item: SleepRitualItem? = null,
    val stepIndex: Int = 0,
    val totalCount: Int = 0,
    val durationSeconds: Int = 15 * 60,
    val elapsedSeconds: Int = 0,
    val completed: Boolean = false,
) {
    val remainingSeconds: Int
        get() = (durationSeconds - elapsedSeconds).coerceAtLeast(0)

    /**
     * A non-positive duration counts as done; e.g. 90 of 900 seconds gives 0.1.
     */
    val progress: Float
        get() = if (durationSeconds <= 0) {
            1f
        } else {
            (elapsedSeconds.toFloat() / durationSeconds.toFloat()).coerceIn(0f, 1f)
        }
}
