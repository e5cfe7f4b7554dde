/*
 * Decides which capture mode sleep recording should use, based on whether this app is playing
 * audio. An init-time collector on the main dispatcher reduces the playback manager's state to one
 * playing flag and stamps the moment that flag turns off. currentMode reads those two fields. For
 * a short window after a stop it returns a post-playback guard. While audio is playing it picks a
 * mode from the output route and from echo-canceller availability. The collector starts as soon as
 * the singleton is built; before its first emission the flags keep their initial values.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.audiofx.AcousticEchoCanceler
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 睡眠录音音频播放屏蔽。
 *
 * - 播放中：按设备接线给出采集档位（耳机直通 / 扬声器+AEC / 扬声器受限）。
 * - 停播后 [RELEASE_GUARD_MS] 内：送 [SleepAudioCaptureMode.POST_PLAYBACK_GUARD]。
 * - 其余：保持常规。
 */
@Singleton
class SleepAudioPlaybackShield @Inject constructor(
    @ApplicationContext context: Context,
    private val playbackManager: AudioPlaybackManager,
) {

    companion object {
        private const val RELEASE_GUARD_MS = 3_500L
        private val HEADPHONE_DEVICE_TYPES = setOf(
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_USB_HEADSET,
        )
    }

    /**
     * Main.immediate runs the collector on the main thread, and SupervisorJob stops one failing
     * child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val audioManager = context.getSystemService(AudioManager::class.java)!!

    /**
     * Volatile, so reads from currentMode or isActuallyPlaying on any thread see the collector's
     * latest write.
     */
    @Volatile
    private var playingNow: Boolean = false

    @Volatile
    private var playbackStoppedAtMs: Long = 0L

    init {
        scope.launch {
            playbackManager.state
                .map { state ->
                    state.isAnyPlaying ||
                        state.isContentPlaying ||
                        state.whiteNoises.any { it.isPlaying }
                }
                .distinctUntilChanged()
                .collect { isPlaying ->
                    val wasPlaying = playingNow
                    playingNow = isPlaying
                    // Only a true-to-false transition stamps the stop time, and
                    // distinctUntilChanged upstream stops repeated false values from moving it.
                    if (wasPlaying && !isPlaying) {
                        playbackStoppedAtMs = System.currentTimeMillis()
                    }
                }
        }
    }

    fun currentMode(
        now: Long = System.currentTimeMillis(),
        aecAvailable: Boolean = AcousticEchoCanceler.isAvailable(),
    ): SleepAudioCaptureMode {
        if (!playingNow) {
            // The stamp starts at 0, so before any stop elapsed equals now and falls outside the
            // window; a now earlier than the stamp gives a negative value, which also means
            // NORMAL. Example: stop at 10_000 and now 12_000 gives 2_000, the guard mode; now
            // 14_000 gives 4_000, NORMAL.
            val elapsed = now - playbackStoppedAtMs
            if (elapsed in 0..RELEASE_GUARD_MS) {
                return SleepAudioCaptureMode.POST_PLAYBACK_GUARD
            }
            return SleepAudioCaptureMode.NORMAL
        }
        if (isHeadphoneRoutePresent()) {
            return SleepAudioCaptureMode.HEADPHONE_PLAYBACK
        }
        return if (aecAvailable) {
            SleepAudioCaptureMode.SPEAKER_AEC
        } else {
            SleepAudioCaptureMode.SPEAKER_LIMITED
        }
    }

    fun isActuallyPlaying(): Boolean = playingNow

    private fun isHeadphoneRoutePresent(): Boolean {
        // An exception from the device query counts as no outputs, and the legacy AudioManager
        // flags are then checked as a fallback, which also read as false on failure.
        val outputs = runCatching {
            audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).toList()
        }.getOrDefault(emptyList())
        if (outputs.any { it.type in HEADPHONE_DEVICE_TYPES }) return true
        return runCatching {
            audioManager.isBluetoothA2dpOn || audioManager.isWiredHeadsetOn
        }.getOrDefault(false)
    }
}
