/*
 * Plays a looping alarm ringtone with optional vibration and an optional rising volume, as one
 * app-wide instance that holds the current player, vibrator and ramp job. start() calls stop()
 * first, so a new alarm replaces the old one. The ramp coroutine runs on the main dispatcher and
 * adjusts whatever player is current. stop() tears down both sound and vibration.
 */
package com.jalvirix.rumian.capability.alarm

import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Singleton
class AlarmRingtonePlayer @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var volumeRampJob: Job? = null

    fun start(
        ringtoneCode: String = "system_alarm",
        vibrationEnabled: Boolean = false,
        gradualVolumeEnabled: Boolean = false
    ) {
        stop()
        // A blank code is replaced by system_alarm; if no URI resolves, no sound plays but
        // vibration can still start.
        val uri = WakeRingtoneResolver.resolveUri(context, ringtoneCode.ifBlank { "system_alarm" })
        if (uri != null) {
            // Any failure while building or starting the player calls stopSoundOnly, which
            // releases it and leaves mediaPlayer null.
            runCatching {
                MediaPlayer().also { mediaPlayer = it }.apply {
                    setAudioAttributes(WakeRingtoneResolver.audioAttributes())
                    setDataSource(context, uri)
                    isLooping = true
                    prepare()
                    // With the ramp on, playback starts at 0.16 volume so the ramp has room to
                    // raise it.
                    val startVolume = if (gradualVolumeEnabled) 0.16f else 1f
                    setVolume(startVolume, startVolume)
                    start()
                }
                if (gradualVolumeEnabled) startGradualVolumeRamp()
            }.onFailure { stopSoundOnly() }
        }
        if (vibrationEnabled) startVibration()
    }

    fun stop() {
        stopSoundOnly()
        stopVibration()
    }

    private fun startGradualVolumeRamp() {
        volumeRampJob?.cancel()
        volumeRampJob = scope.launch {
            val steps = 12
            val startVolume = 0.16f
            val endVolume = 1f
            repeat(steps) { index ->
                if (!isActive) return@launch
                // Each step waits before changing volume, so the first change comes 5 s after
                // start.
                delay(5_000)
                val progress = (index + 1).toFloat() / steps.toFloat()
                // Progress runs from 1/12 to 12/12, so step one sets 0.16 + 0.84 × 1/12 = 0.23,
                // and full volume is reached after 60 s.
                val volume = (startVolume + ((endVolume - startVolume) * progress)).coerceIn(startVolume, endVolume)
                runCatching { mediaPlayer?.setVolume(volume, volume) }
            }
        }
    }

    private fun stopSoundOnly() {
        // The ramp is cancelled before the player is released and cleared.
        volumeRampJob?.cancel()
        volumeRampJob = null
        runCatching { mediaPlayer?.stop() }
        runCatching { mediaPlayer?.release() }
        mediaPlayer = null
    }

    private fun startVibration() {
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            manager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        val hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
        // Without the VIBRATE permission the vibrator is still stored, but nothing vibrates.
        if (!hasPermission) return
        // The pattern is 0 ms off, 500 ms on, 300 ms off and 500 ms on; repeat index 0 loops it
        // until cancel() is called.
        val pattern = longArrayOf(0, 500, 300, 500)
        vibrator?.let { manager ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.vibrate(VibrationEffect.createWaveform(pattern, 0))
            } else {
                @Suppress("DEPRECATION")
                manager.vibrate(pattern, 0)
            }
        }
    }

    private fun stopVibration() {
        runCatching { vibrator?.cancel() }
        vibrator = null
    }
}
