/*
 * Gives one short one-shot vibration per breathing step, using the per-step duration and amplitude
 * from hapticDurationMillis and hapticAmplitude. The vibrator is looked up once: through
 * VibratorManager on Android 12 and later, and through the older Vibrator service before that. If
 * none is found or it reports no vibrator, playStep and cancel do nothing. Amplitude is applied
 * only where the API level and hardware support it; otherwise the default amplitude is used.
 */
package com.jalvirix.rumian.feature.breathing

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

internal class BreathingHapticPlayer(
    context: Context
) {
    private val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        context.getSystemService(VibratorManager::class.java)?.defaultVibrator
    } else {
        context.getSystemService(Vibrator::class.java)
    }
    private val canVibrate: Boolean = vibrator?.hasVibrator() == true
    private val supportsAmplitudeControl: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            vibrator?.hasAmplitudeControl() == true

    fun playStep(stepType: BreathingStepType) {
        val targetVibrator = vibrator ?: return
        if (!canVibrate) return

        val durationMillis = hapticDurationMillis(stepType)
        val amplitude = hapticAmplitude(stepType)
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                targetVibrator.vibrate(
                    VibrationEffect.createOneShot(
                        durationMillis,
                        if (supportsAmplitudeControl) amplitude else VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                targetVibrator.vibrate(durationMillis)
            }
        }
    }

    fun cancel() {
        if (!canVibrate) return
        runCatching {
            vibrator?.cancel()
        }
    }
}
