/*
 * Pairs a step with its index and a millisecond duration of at least 1000.
 */
package com.jalvirix.rumian.feature.breathing

import kotlin.ranges.coerceAtLeast

data class BreathingPhase(
    val step: BreathingStep,
    val stepIndex: Int,
) {
    val phaseDurationMillis: Int = step.seconds.coerceAtLeast(1) * 1000
}
