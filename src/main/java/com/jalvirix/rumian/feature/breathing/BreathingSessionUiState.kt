/*
 * Immutable snapshot of a breathing session whose remaining time, progress, phase and round counts
 * are recomputed from pattern, duration and elapsed seconds on each read.
 */
package com.jalvirix.rumian.feature.breathing

data class BreathingSessionUiState(
    val pattern: BreathingPattern = BreathingPatterns.defaultPattern,
    val durationSeconds: Int = BreathingPatterns.defaultPattern.defaultDurationSeconds,
    val elapsedSeconds: Int = 0,
    val completed: Boolean = false,
    val loading: Boolean = false,
    val guideStyle: BreathingGuideStyle = BreathingGuideStyle.REGULAR,
    val hapticEnabled: Boolean = false,
    val voicePromptEnabled: Boolean = true,
    val keepScreenOn: Boolean = false,
) {
    val remainingSeconds: Int
        get() = (durationSeconds - elapsedSeconds).coerceAtLeast(0)

    /**
     * Non-positive duration counts as done; 30 of 120 seconds gives 0.25.
     */
    val progress: Float
        get() = if (durationSeconds <= 0) {
            1f
        } else {
            (elapsedSeconds.toFloat() / durationSeconds).coerceIn(0f, 1f)
        }

    val phase: BreathingPhase
        get() = resolveBreathingPhase(pattern, elapsedSeconds)

    /**
     * Counts whole cycles only: 25 seconds of a 10-second cycle gives 2, and a non-positive cycle
     * gives 0 instead of dividing by zero.
     */
    val finishedRounds: Int
        get() = if (pattern.cycleSeconds > 0) {
            elapsedSeconds / pattern.cycleSeconds
        } else {
            0
        }

    val totalRounds: Int
        get() = if (pattern.cycleSeconds > 0) {
            durationSeconds / pattern.cycleSeconds
        } else {
            0
        }
}
