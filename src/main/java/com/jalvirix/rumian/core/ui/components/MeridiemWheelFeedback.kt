/*
 * Gives tick feedback for wheel steps. tickSteps posts one delayed callback per step. Each
 * callback plays a click or a beep and performs a clock-tick haptic, each separately rate-limited
 * by its own last-fired timestamp. All of this runs on the view's handler. release frees the tone
 * generator once the wheel is gone.
 */
package com.jalvirix.rumian.core.ui.components

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.SoundEffectConstants
import android.view.View

internal class MeridiemWheelFeedback(
    private val view: View,
    private val enableSound: Boolean,
    private val enableHaptic: Boolean,
    private val soundStepIntervalMillis: Long = 10L,
    private val soundMinIntervalMillis: Long = 30L,
    private val hapticMinIntervalMillis: Long = 42L,
) {
    private var lastSoundAtMillis: Long = 0L
    private var lastHapticAtMillis: Long = 0L

    /**
     * Created only on first use; if construction throws, this stays null and the beep fallback is
     * silently skipped.
     */
    private val toneGenerator: ToneGenerator? by lazy {
        runCatching {
            ToneGenerator(
                AudioManager.STREAM_SYSTEM,
                28,
            )
        }.getOrNull()
    }

    fun tickSteps(stepCount: Int) {
        if (!view.isAttachedToWindow) {
            return
        }

        // Bursts are capped. With stepCount 7, four ticks are posted at 0, 10, 20 and 30 ms, and a
        // stepCount of 0 or below still posts one. With the default intervals, those four ticks
        // give sounds at about 0 and 30 ms and a haptic only at 0 ms.
        val repeatCount = stepCount.coerceIn(1, 4)
        repeat(repeatCount) { index ->
            view.postDelayed(
                {
                    if (!view.isAttachedToWindow) return@postDelayed
                    playTickSoundIfNeeded()
                    performHapticIfNeeded()
                },
                index * soundStepIntervalMillis,
            )
        }
    }

    private fun playTickSoundIfNeeded() {
        if (!enableSound) return

        val now = SystemClock.uptimeMillis()
        // Compared against uptime. The initial 0 lets the first tick through, because uptime far
        // exceeds 30 ms.
        if (now - lastSoundAtMillis < soundMinIntervalMillis) return
        lastSoundAtMillis = now

        // When the view has system sound effects turned off, it falls back to a short tone on the
        // system stream instead of staying silent.
        if (view.isSoundEffectsEnabled) {
            view.playSoundEffect(SoundEffectConstants.CLICK)
        } else {
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP2, 18)
        }
    }

    private fun performHapticIfNeeded() {
        if (!enableHaptic) return

        val now = SystemClock.uptimeMillis()
        if (now - lastHapticAtMillis < hapticMinIntervalMillis) return
        lastHapticAtMillis = now

        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    fun release() {
        // Any failure while releasing is swallowed, so disposal never throws.
        runCatching {
            toneGenerator?.release()
        }
    }
}
