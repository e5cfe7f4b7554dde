package com.jalvirix.rumian.feature.breathing

/**
 * Visible only in this file. As a data class, cues with equal fields compare equal.
 */
private data class BreathingPhaseCue(
    val completed: Boolean,
    val stepIndex: Int,
    val stepType: BreathingStepType,
    val round: Int,
)
