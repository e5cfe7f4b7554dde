/*
 * Snapshot of the signals fed to one sleep-stage inference step. The fresh-signal flags default to
 * false, and a null previousStage with confidence 0 means there is no earlier result.
 */
package com.jalvirix.rumian.capability.sleepmonitor.model

data class SleepInferenceInput(
    val elapsedMinutes: Int,
    val isAudioPlaying: Boolean,
    val phoneUsedRecently: Boolean,
    val noiseLevel: NoiseLevel,
    val noiseDb: Int,
    val motionLevel: Int,
    val recentSoundEventCount: Int,
    val audioMonitoringEnabled: Boolean,
    val phonePlacementQuality: PhonePlacementQuality,
    val hasFreshNoiseSignal: Boolean = false,
    val hasFreshMotionSignal: Boolean = false,
    /** 上一次推理得到的阶段与置信度；没有时分别为 null 和 0。 */
    val previousStage: SleepStage? = null,
    val previousConfidence: Int = 0,
)
