package com.jalvirix.rumian.feature.breathing

/**
 * As a data class, cues with equal fields compare equal.
 */
internal data class BreathingPhaseCue(
    val completed: Boolean,
    val stepIndex: Int,
    val stepType: BreathingStepType,
    val round: Int,
)
