/*
 * One timed breathing step: its kind, display label and length in seconds.
 */
package com.jalvirix.rumian.feature.breathing

data class BreathingStep(
    val type: BreathingStepType,
    val label: String,
    val seconds: Int
)
