/*
 * One level reading: an A-weighted sound pressure estimate, digital full-scale levels, calibration
 * and reliability flags, and its capture mode.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

import kotlin.ranges.coerceIn

data class SoundLevelMeasurement(
    /** 校准后的声压级粗估，当前实现为 A 计权粗估值。 */
    val dbSpl: Double,
    /** A 计权相对数字满幅值，单位 dBFS/digital。 */
    val dbFs: Double,
    /** 未计权相对数字满幅值，单位 dBFS/digital。 */
    val unweightedDbFs: Double,
    /** 原始波形峰值幅度相对数字满幅的瞬时读数，单位 dBFS/digital/peak。 */
    val peakDbFs: Double,
    /** 校准偏移是否已载入。 */
    val calibrated: Boolean,
    /** 当前值是否可作为稳定 ambient 参考。 */
    val reliableAmbient: Boolean,
    val captureMode: SleepAudioCaptureMode,
    val microphoneDescription: String? = null,
    val weighting: SoundLevelWeighting = SoundLevelWeighting.A,
) {
    /**
     * Truncates and clamps to 0 to 140, so 72.9 becomes 72 and -3.0 becomes 0.
     */
    val roundedDbSpl: Int
        get() = dbSpl.toInt().coerceIn(0, 140)

    /**
     * The label is fixed because A is the only weighting.
     */
    val unitLabel: String
        get() = "dB(A)"

    companion object {
        /**
         * A placeholder reading: zero SPL, -120 dBFS on every digital level, and both the
         * calibrated and reliableAmbient flags false.
         */
        fun invalid(mode: SleepAudioCaptureMode): SoundLevelMeasurement {
            return SoundLevelMeasurement(
                dbSpl = 0.0,
                dbFs = -120.0,
                unweightedDbFs = -120.0,
                peakDbFs = -120.0,
                calibrated = false,
                reliableAmbient = false,
                captureMode = mode,
            )
        }
    }
}
