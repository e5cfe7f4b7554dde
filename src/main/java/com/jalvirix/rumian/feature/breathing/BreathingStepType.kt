/*
 * Kinds of breathing step; mouth exhale is separate from plain exhale.
 */
package com.jalvirix.rumian.feature.breathing

enum class BreathingStepType {
    INHALE,
    HOLD,
    EXHALE,
    MOUTH_EXHALE
}
