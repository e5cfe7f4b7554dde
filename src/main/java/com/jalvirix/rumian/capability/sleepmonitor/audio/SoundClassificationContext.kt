package com.jalvirix.rumian.capability.sleepmonitor.audio

import com.jalvirix.rumian.capability.sleepmonitor.model.SleepStage

/**
 * Optional runtime context for sound classification: capture state, peak level and sleep stage.
 */
data class SoundClassificationContext(
    val captureMode: SleepAudioCaptureMode = SleepAudioCaptureMode.NORMAL,
    val peakDbA: Int = 0,
    val levelCalibrated: Boolean = false,
    val sleepStage: SleepStage? = null,
)
