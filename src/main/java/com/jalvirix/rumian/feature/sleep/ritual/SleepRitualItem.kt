package com.jalvirix.rumian.feature.sleep.ritual

/**
 * Duration defaults to 15 minutes; breathingPatternCode and timerImageRes may be null.
 */
data class SleepRitualItem(
    val code: String,
    val title: String,
    val subtitle: String,
    val description: String,
    val iconRes: Int,
    val type: SleepRitualType,
    val durationMinutes: Int = 15,
    val breathingPatternCode: String? = null,
    val timerImageRes: Int? = null,
)
