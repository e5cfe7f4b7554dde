/*
 * Immutable preview state in which elapsed time and progress are computed from the countdown
 * fields, not stored.
 */
package com.jalvirix.rumian.feature.discover

import kotlin.ranges.coerceIn

/**
 * 试听弹层的 UI 状态。
 */
data class DiscoverVipPreviewUi(
    val soundId: Long,
    val title: String,
    val iconCode: String? = null,
    val colorHex: String? = null,
    val totalSeconds: Int = 30,
    val remainingSeconds: Int = 30,
    val isPlaying: Boolean = true,
    val isEnded: Boolean = false,
) {
    /**
     * Clamped into 0..total, so 30 total with 12 remaining gives 18, and remaining above total
     * gives 0.
     */
    val elapsedSeconds: Int
        get() = (totalSeconds - remainingSeconds).coerceIn(0, totalSeconds)

    val progress: Float
        get() = if (totalSeconds <= 0) {
            // A total of zero or below yields 0 instead of dividing by zero; otherwise 18 of 30
            // gives 0.6.
            0f
        } else {
            (elapsedSeconds.toFloat() / totalSeconds.toFloat()).coerceIn(0f, 1f)
        }
}
