package com.jalvirix.rumian.feature.sleep.ritual

/**
 * Duration defaults to 15 minutes; breathingPatternId and illustrationRes may be null.
 */
data class SleepRitualItem(
    val code: String,
    val title: String,
    val subtitle: String,
    val detail: String,
    val iconRes: Int,
    val type: SleepRitualType,
    val durationMinutes: Int = 15,
    val breathingPatternId: String? = null,
    val illustrationRes: Int? = null,
)
