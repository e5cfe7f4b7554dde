/*
 * Describes one breathing exercise and derives its cycle length, rhythm label and whole-minute
 * durations from its steps and second fields.
 */
package com.jalvirix.rumian.feature.breathing

import kotlin.math.ceil

data class BreathingPattern(
    val id: Long = 0,
    val code: String,
    val title: String,
    val tagline: String,
    val description: String,
    val image: String? = null,
    val difficulty: Int = 1,
    val tags: List<String> = emptyList(),
    val deviceRequirement: String = "",
    val suitableEnvironment: String = "",
    val introduction: String = "",
    val usageNotes: List<String> = emptyList(),
    val version: Int = 1,
    val defaultDurationSeconds: Int = 180,
    val minDurationSeconds: Int = 60,
    val maxDurationSeconds: Int = 900,
    val isDefault: Boolean = false,
    val sort: Int = 0,
    val steps: List<BreathingStep>,
) {
    /**
     * Floored at 1, so no steps or only zero-second steps never give zero; steps of 4, 7 and 8
     * give 19.
     */
    val cycleSeconds: Int
        get() = steps.sumOf { it.seconds }.coerceAtLeast(1)

    /**
     * Zero-second steps are left out, so steps of 4, 7 and 8 read "4 · 7 · 8".
     */
    val rhythmText: String
        get() = steps.filter { it.seconds > 0 }.joinToString(" · ") { it.seconds.toString() }

    val defaultDurationMinutes: Int
        get() = ceil(defaultDurationSeconds.coerceAtLeast(60) / 60f).toInt()

    val minDurationMinutes: Int
        get() = ceil(minDurationSeconds.coerceAtLeast(60) / 60f).toInt()

    /**
     * Lifted to at least the minimum, which is itself at least 60, then rounded up: 600 seconds
     * gives 10 minutes.
     */
    val maxDurationMinutes: Int
        get() = ceil(maxDurationSeconds.coerceAtLeast(minDurationSeconds.coerceAtLeast(60)) / 60f).toInt()
}
