/*
 * Maps each breathing step to its haptic pulse. Exhales are longest and strongest (24 ms,
 * amplitude 62), holds are shortest and weakest (12 ms, 36), and inhales fall in between.
 */
@file:JvmName("BreathingHapticPlayerKt")

package com.jalvirix.rumian.feature.breathing

internal fun hapticDurationMillis(type: BreathingStepType): Long {
    return when (type) {
        BreathingStepType.INHALE -> 18L
        BreathingStepType.HOLD -> 12L
        BreathingStepType.EXHALE,
        BreathingStepType.MOUTH_EXHALE -> 24L
    }
}

internal fun hapticAmplitude(type: BreathingStepType): Int {
    return when (type) {
        BreathingStepType.INHALE -> 48
        BreathingStepType.HOLD -> 36
        BreathingStepType.EXHALE,
        BreathingStepType.MOUTH_EXHALE -> 62
    }
}
