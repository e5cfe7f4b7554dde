/*
 * Helpers for breathing screens: ordering and matching patterns, clamping durations, mapping
 * elapsed time onto a step of the cycle, and formatting a clock. Each one clamps out-of-range
 * input rather than failing.
 */
package com.jalvirix.rumian.feature.breathing

/**
 * distinctBy runs before sorting, so the first pattern in input order wins among duplicate codes.
 */
internal fun List<BreathingPattern>.stableBreathingOrder(): List<BreathingPattern> =
    ifEmpty { listOf(BreathingPatterns.defaultPattern) }
        .distinctBy { it.code }
        .sortedWith(
            compareByDescending<BreathingPattern> { it.isDefault }
                .thenBy { it.sort }
                .thenBy { it.title }
        )

internal fun BreathingPattern.matchesId(value: String?): Boolean {
    val raw = value?.trim().orEmpty()
    if (raw.isBlank()) return false
    return code == raw
}

/**
 * With min 0, max 0 and default 10, the range becomes 1..1, so the result is 1.
 */
internal fun BreathingPattern.safeDefaultMinutes(): Int =
    defaultDurationMinutes.coerceIn(
        minDurationMinutes.coerceAtLeast(1),
        maxDurationMinutes.coerceAtLeast(minDurationMinutes.coerceAtLeast(1))
    )

internal fun BreathingPattern.durationRange(): IntRange {
    val min = minDurationMinutes.coerceAtLeast(1)
    val max = maxDurationMinutes.coerceAtLeast(min)
    return min..max
}

/**
 * Steps of zero or negative seconds are skipped. With steps of 4, 7 and 8 seconds the cycle is 19;
 * elapsed 20 maps to second 1 (index 0), and elapsed 12 maps to index 2.
 */
internal fun resolveBreathingPhase(pattern: BreathingPattern, elapsedSeconds: Int): BreathingPhase {
    val steps = pattern.steps
        .filter { it.seconds > 0 }
        .ifEmpty {
            listOf(
                BreathingStep(BreathingStepType.INHALE, "吸气", 4),
                BreathingStep(BreathingStepType.EXHALE, "呼气", 6)
            )
        }
    val cycle = steps.sumOf { it.seconds }.coerceAtLeast(1)
    val cycleSecond = elapsedSeconds.coerceAtLeast(0) % cycle
    var start = 0
    steps.forEachIndexed { index, step ->
        if (cycleSecond < start + step.seconds) {
            return BreathingPhase(step = step, stepIndex = index)
        }
        start += step.seconds
    }
    return BreathingPhase(step = steps.last(), stepIndex = steps.lastIndex)
}

/**
 * Minutes are not capped, so 125 gives "02:05" and 6000 gives "100:00".
 */
internal fun formatBreathingClock(seconds: Int): String {
    val safeSeconds = seconds.coerceAtLeast(0)
    val minutes = safeSeconds / 60
    val restSeconds = safeSeconds % 60
    return "%02d:%02d".format(minutes, restSeconds)
}
