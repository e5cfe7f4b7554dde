/*
 * Carries one inferred sleep stage with its confidence, quality flags, explanation and display
 * label.
 */
package com.jalvirix.rumian.capability.sleepmonitor.model

data class SleepInferenceResult(
    val stage: SleepStage,
    val confidence: Int,
    val qualityFlags: Set<SleepSignalQualityFlag>,
    val explanation: String,
    val displayLabel: String
)
