/*
 * Threshold constants for sleep inference. The REPORT_ limits are Floats below 1. Motion limits
 * rise from still (16) to awake (82), and the noise limits are in decibels (36, 52, 64).
 * LOW_CONFIDENCE_THRESHOLD is an Int, like previousConfidence in the input.
 */
package com.jalvirix.rumian.capability.sleepmonitor.model

object SleepInferencePolicy {
    const val MIN_STABLE_ELAPSED_MINUTES: Int = 15
    const val REPORT_MIN_RAW_CONFIDENCE: Float = 0.45f
    const val REPORT_MIN_STABLE_CONFIDENCE: Float = 0.60f
    const val REPORT_MIN_SIGNAL_COVERAGE: Float = 0.20f
    const val REPORT_MIN_METRIC_COVERAGE: Float = 0.50f
    const val REPORT_MIN_STABLE_ASSESSMENT_COVERAGE: Float = 0.20f

    const val MOTION_STILL_MAX: Int = 16
    const val MOTION_CALM_MAX: Int = 24
    const val MOTION_RESTLESS: Int = 30
    const val MOTION_HIGH: Int = 58
    const val MOTION_AWAKE: Int = 82

    const val NOISE_QUIET_MAX_DB: Int = 36
    const val NOISE_RESTLESS_DB: Int = 52
    const val NOISE_HIGH_DB: Int = 64

    const val LOW_CONFIDENCE_THRESHOLD: Int = 56
}
