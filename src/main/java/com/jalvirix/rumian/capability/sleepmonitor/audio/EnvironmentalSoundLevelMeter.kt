/*
 * Estimates an A-weighted sound pressure level from 16-bit PCM buffers. `bind` resets the filter
 * and resolves a microphone profile from the recorder's active microphones, or from the device
 * list. `measure` removes DC, runs the samples through a three-section weighting filter and
 * converts RMS and peak to dBFS. It then maps the weighted level to SPL using the profile's
 * sensitivity (or a default) plus a persisted user offset. The filter's state carries over between
 * `measure` calls until `bind` or `unbind` resets it, so buffers from one stream must be measured
 * in order.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MicrophoneInfo
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

@Singleton
class EnvironmentalSoundLevelMeter @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val audioManager = context.getSystemService(AudioManager::class.java)
    /**
     * Keeps the user offset across restarts; it is read once at construction and written by
     * setUserCalibrationOffsetDb.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val aWeightingFilter = AWeightingFilter16k()

    // Hardware data of the bound recorder's microphone; without it an estimated sensitivity is used.
    @Volatile
    private var microphoneProfile: MicrophoneProfile? = null
    @Volatile
    private var userCalibrationOffsetDb = prefs.getFloat(KEY_USER_CALIBRATION_OFFSET_DB, 0f)

    fun bind(record: AudioRecord, captureIsProcessed: Boolean) {
        // Clears filter history so samples from an earlier recorder don't affect the first
        // measurement.
        aWeightingFilter.reset()
        microphoneProfile = resolveProfile(record, captureIsProcessed)
    }

    fun unbind() {
        aWeightingFilter.reset()
        microphoneProfile = null
    }

    fun setUserCalibrationOffsetDb(offsetDb: Float) {
        // Limited to ±20 dB, so 35 is stored as 20; apply() writes asynchronously, while the
        // in-memory value takes effect at once.
        val normalizedOffset = offsetDb.coerceIn(-20f, 20f)
        userCalibrationOffsetDb = normalizedOffset
        prefs.edit().putFloat(KEY_USER_CALIBRATION_OFFSET_DB, normalizedOffset).apply()
    }

    fun measure(
        buffer: ShortArray,
        size: Int,
        mode: SleepAudioCaptureMode,
    ): SoundLevelMeasurement {
        // Never reads past the buffer; a negative size or an empty buffer yields an invalid
        // measurement.
        val sampleCount = size.coerceIn(0, buffer.size)
        if (sampleCount <= 0) return SoundLevelMeasurement.invalid(mode)

        // The mean is subtracted from every sample so a DC offset doesn't inflate the RMS or the
        // peak.
        var sum = 0.0
        for (i in 0 until sampleCount) sum += buffer[i]
        val mean = sum / sampleCount
        var unweightedSumSquares = 0.0
        var aWeightedSumSquares = 0.0
        var peakAbs = 0.0
        for (i in 0 until sampleCount) {
            val centered = buffer[i].toDouble() - mean
            // The filter is stateful, so samples must be fed in order; its output feeds only the
            // weighted RMS, while the unweighted RMS and the peak use the centered samples.
            val weighted = aWeightingFilter.process(centered)
            unweightedSumSquares += centered * centered
            aWeightedSumSquares += weighted * weighted
            peakAbs = max(peakAbs, abs(centered))
        }

        val unweightedRms = sqrt(unweightedSumSquares / sampleCount)
        val aWeightedRms = sqrt(aWeightedSumSquares / sampleCount)
        val unweightedDbFs = amplitudeToDbFs(unweightedRms)
        val weightedDbFs = amplitudeToDbFs(aWeightedRms)
        val peakDbFs = amplitudeToDbFs(peakAbs)
        // Read once so the whole measurement uses one profile even if bind or unbind runs on
        // another thread meanwhile.
        val profile = microphoneProfile

        val sensitivityDbFs = profile?.sensitivityDbFs ?: DEFAULT_ESTIMATED_SENSITIVITY_DBFS

        // The sensitivity is the dBFS reading at the reference level, so dB SPL = 94 + dBFS −
        // sensitivity + offset; for example, −60 dBFS with −37 sensitivity and no offset gives 71
        // dB SPL.
        var estimatedSplDb = REFERENCE_SPL_DB + weightedDbFs - sensitivityDbFs + userCalibrationOffsetDb

        // Hardware SPL limits clamp the estimate only when known; either bound may be missing on
        // its own.
        val minimumSpl = profile?.minSpl?.takeIf { it != MicrophoneInfo.SPL_UNKNOWN }
        val maximumSpl = profile?.maxSpl?.takeIf { it != MicrophoneInfo.SPL_UNKNOWN }
        if (minimumSpl != null || maximumSpl != null) {
            estimatedSplDb = minimumSpl?.let { max(estimatedSplDb, it.toDouble()) } ?: estimatedSplDb
            estimatedSplDb = maximumSpl?.let { min(estimatedSplDb, it.toDouble()) } ?: estimatedSplDb
        }
        // This final 15–140 dB clamp applies whether or not a profile exists.
        estimatedSplDb = estimatedSplDb.coerceIn(MIN_DISPLAY_SPL_DB, MAX_DISPLAY_SPL_DB)

        // Calibrated only with a hardware sensitivity, unprocessed capture and a mode that reports
        // a reliable ambient level; otherwise dbSpl is an estimate.
        val hardwareCalibrated = profile != null
            && profile.hasHardwareSensitivity
            && profile.captureIsProcessed.not()
            && mode.ambientLevelReliable
        return SoundLevelMeasurement(
            dbSpl = estimatedSplDb,
            dbFs = weightedDbFs,
            unweightedDbFs = unweightedDbFs,
            peakDbFs = peakDbFs,
            calibrated = hardwareCalibrated,
            reliableAmbient = mode.ambientLevelReliable,
            captureMode = mode,
            microphoneDescription = profile?.description,
            weighting = SoundLevelWeighting.A,
        )
    }

    /**
     * Anything at or below one LSB maps to −120 dBFS; for example, an RMS of 3276.8 gives −20
     * dBFS, and ratios above full scale (possible for the DC-removed peak) are clamped to 0.
     */
    private fun amplitudeToDbFs(amplitude: Double): Double =
        if (amplitude <= 1.0) MIN_DBFS else (20.0 * log10(amplitude / PCM_FULL_SCALE))
            .coerceIn(MIN_DBFS, 0.0)

    private fun resolveProfile(
        record: AudioRecord,
        captureIsProcessed: Boolean,
    ): MicrophoneProfile {
        // getActiveMicrophones needs Android P or later, so older versions get the default
        // sensitivity without hardware data.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return MicrophoneProfile(captureIsProcessed = captureIsProcessed)
        }
        // Exceptions from either query count as no microphones; the device-wide list is consulted
        // only when the recorder reports none, and microphones with unknown sensitivity are
        // dropped.
        val microphones = runCatching { record.getActiveMicrophones() }
            .getOrElse { emptyList() }
            .ifEmpty { runCatching { audioManager!!.microphones }.getOrElse { emptyList() } }
            .filter { it.sensitivity != MicrophoneInfo.SENSITIVITY_UNKNOWN }
        // Built-in microphones rank first, then ones on the main body; sortedWith is stable, so
        // ties keep their list order.
        val selectedMicrophone = microphones.sortedWith(
            compareByDescending<MicrophoneInfo> {
                it.type == AudioDeviceInfo.TYPE_BUILTIN_MIC
            }.thenByDescending {
                it.location == MicrophoneInfo.LOCATION_MAINBODY
            },
        ).firstOrNull()
        return if (selectedMicrophone == null) {
            MicrophoneProfile(captureIsProcessed = captureIsProcessed)
        } else {
            MicrophoneProfile(
                sensitivityDbFs = selectedMicrophone.sensitivity.toDouble(),
                minSpl = selectedMicrophone.minSpl,
                maxSpl = selectedMicrophone.maxSpl,
                description = selectedMicrophone.description?.toString(),
                hasHardwareSensitivity = true,
                captureIsProcessed = captureIsProcessed
                    || selectedMicrophone.channelMapping.any {
                        // Any channel mapped as processed marks the capture processed, which keeps
                        // the result from counting as calibrated.
                        it.second == MicrophoneInfo.CHANNEL_MAPPING_PROCESSED
                    },
            )
        }
    }


    /**
     * The defaults describe an unknown microphone with no hardware sensitivity and no SPL limits.
     */
    private data class MicrophoneProfile(
        val sensitivityDbFs: Double? = null,
        val minSpl: Float? = null,
        val maxSpl: Float? = null,
        val description: String? = null,
        val hasHardwareSensitivity: Boolean = false,
        val captureIsProcessed: Boolean = false,
    )

    /**
     * Three biquad sections applied in series with fixed coefficients; each keeps its own state,
     * and reset clears all of them.
     */
    private class AWeightingFilter16k {
        private val sections = arrayOf(
            Biquad(0.53148983, 1.06297966, 0.53148983, 0.82156382, 0.16874178),
            Biquad(1.0, -2.0, 1.0, -1.70550963, 0.71598758),
            Biquad(1.0, -2.0, 1.0, -1.98388676, 0.98395167),
        )

        fun process(input: Double): Double {
            var output = input
            for (section in sections) output = section.process(output)
            return output
        }

        fun reset() {
            for (section in sections) section.reset()
        }
    }

    private class Biquad(
        private val b0: Double,
        private val b1: Double,
        private val b2: Double,
        private val a1: Double,
        private val a2: Double,
    ) {
        private var z1 = 0.0
        private var z2 = 0.0

        /**
         * Transposed direct form II: z1 and z2 hold the delayed terms, and a1 and a2 are
         * subtracted as feedback with a0 taken as 1.
         */
        fun process(input: Double): Double {
            val output = b0 * input + z1
            z1 = b1 * input - a1 * output + z2
            z2 = b2 * input - a2 * output
            return output
        }

        fun reset() {
            z1 = 0.0
            z2 = 0.0
        }
    }

    companion object {
        private const val PREFS_NAME = "sleep_sound_level_calibration"
        private const val KEY_USER_CALIBRATION_OFFSET_DB = "user_offset_db"
        private const val REFERENCE_SPL_DB = 94.0
        private const val PCM_FULL_SCALE = 32768.0
        private const val MIN_DBFS = -120.0
        private const val MIN_DISPLAY_SPL_DB = 15.0
        private const val MAX_DISPLAY_SPL_DB = 140.0
        private const val DEFAULT_ESTIMATED_SENSITIVITY_DBFS = -37.0
    }
}
