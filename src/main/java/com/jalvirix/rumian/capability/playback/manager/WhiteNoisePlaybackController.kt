/*
 * Keeps white-noise tracks in the audio engine and the playback state store in step. Each public
 * command calls AudioEngine first and then dispatches the matching PlaybackEvent. Player listeners
 * send buffering, play/pause, end and error changes from the players back into the store. The
 * previewStopJobs map holds one countdown coroutine per previewed sound, and every stop path
 * cancels the countdown for the sounds it stops. Listeners reach only the players in
 * engine.whiteNoisePlayers at the moment attachPlayerListeners first runs, so the engine must have
 * built its players by then.
 */
package com.jalvirix.rumian.capability.playback.manager

import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.jalvirix.rumian.capability.playback.engine.AudioEngine
import com.jalvirix.rumian.capability.playback.event.PlaybackEvent
import com.jalvirix.rumian.capability.playback.model.PlaybackState
import com.jalvirix.rumian.capability.playback.persist.PlaybackPrefs
import com.jalvirix.rumian.capability.playback.policy.PlaybackPolicy
import com.jalvirix.rumian.capability.playback.state.PlaybackStateStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Singleton
class WhiteNoisePlaybackController @Inject constructor(
    private val engine: AudioEngine,
    private val prefs: PlaybackPrefs,
    private val policy: PlaybackPolicy,
    private val stateStore: PlaybackStateStore
) {
    private companion object {
        private const val DEFAULT_VOLUME_FADE_MS = 150L
        private const val PREVIEW_END_FADE_OUT_MS = 320L
        private const val DEFAULT_SPEED = 1.0f
        private const val MIN_SPEED = 0.5f
        private const val MAX_SPEED = 1.5f
        private const val VOLUME_EPSILON = 0.005f
        private const val SPEED_EPSILON = 0.005f
        private const val MIN_PREVIEW_SECONDS = 5
        private const val MAX_PREVIEW_SECONDS = 120
        private const val DEFAULT_PREVIEW_SECONDS = 30
    }

    /**
     * Countdowns run on the main dispatcher. SupervisorJob lets one failing countdown end without
     * cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Set on the first call so that later calls do not register a second listener on the same
     * players.
     */
    private var listenersAttached = false
    /**
     * Keyed by sound id with at most one countdown per id. An entry is removed when it is
     * cancelled, when its track stops being a preview, or when its countdown finishes.
     */
    private val previewStopJobs = mutableMapOf<Long, Job>()

    suspend fun prepareForPlayback() = engine.prepareForPlayback()

    fun attachPlayerListeners() {
        if (listenersAttached) return
        listenersAttached = true
        engine.whiteNoisePlayers.forEach { player ->
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // The loading flag is true only while buffering; idle, ready and ended all
                    // clear it.
                    when (playbackState) {
                        Player.STATE_BUFFERING -> stateStore.dispatch(PlaybackEvent.PlaybackLoadingChanged(true))
                        Player.STATE_IDLE,
                        Player.STATE_READY -> stateStore.dispatch(PlaybackEvent.PlaybackLoadingChanged(false))
                        // Only a track that was not set to loop is torn down here. The guard is
                        // cancelled before the stop so the countdown cannot dispatch a second stop
                        // for the same id.
                        Player.STATE_ENDED -> {
                            stateStore.dispatch(PlaybackEvent.PlaybackLoadingChanged(false))
                            val endedSoundId = engine.getWhiteNoiseSoundId(player)
                            if (endedSoundId != null && !engine.isWhiteNoiseLooping(endedSoundId)) {
                                cancelPreviewGuard(endedSoundId)
                                engine.stopWhiteNoiseImmediate(endedSoundId)
                                stateStore.dispatch(PlaybackEvent.WhiteNoiseStopped(endedSoundId))
                            }
                        }
                    }
                }

                // A play-state event is sent only when the store disagrees with the player. If the
                // store has no track for this id, currentIsPlaying is null, which matches neither
                // true nor false, so the event is still sent.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    stateStore.dispatch(PlaybackEvent.PlaybackLoadingChanged(false))
                    val soundId = engine.getWhiteNoiseSoundId(player) ?: return
                    val currentIsPlaying = stateStore.snapshot().whiteNoise.tracks
                        .firstOrNull { it.soundId == soundId }
                        ?.isPlaying
                    if (currentIsPlaying != isPlaying) {
                        stateStore.dispatch(
                            PlaybackEvent.WhiteNoisePlayStateChanged(soundId, isPlaying)
                        )
                    }
                }

                // Clears loading and cancels any preview countdown for the failed sound, then
                // reports the resolved error message. The error is reported even when the player
                // maps to no sound id.
                override fun onPlayerError(error: PlaybackException) {
                    stateStore.dispatch(PlaybackEvent.PlaybackLoadingChanged(false))
                    val soundId = engine.getWhiteNoiseSoundId(player)
                    if (soundId != null) {
                        cancelPreviewGuard(soundId)
                    }
                    stateStore.dispatch(
                        PlaybackEvent.ErrorOccurred(PlaybackErrorMessageResolver.resolve(error))
                    )
                }
            })
        }
    }

    /**
     * Returns false and dispatches an error in two cases: the cap is reached and no track can be
     * replaced, or the engine cannot start the sound. For example, with maxWhiteNoiseCount 3 and
     * three active ids, starting a fourth id evicts one track first. Restarting an id that is
     * already active never evicts.
     */
    suspend fun play(
        soundId: Long,
        uri: Uri,
        title: String?,
        volume: Float,
        fadeInMs: Long,
        setAsBackground: Boolean,
        iconCode: String?,
        colorHex: String?,
        allowLoop: Boolean,
        isPreview: Boolean,
        previewDurationSec: Int?,
        rememberBackgroundSelection: Boolean,
        backgroundIdProvider: () -> Long?
    ): Boolean {
        val activeSoundIds = engine.getActiveWhiteNoiseIds()
        if (!engine.isWhiteNoiseActive(soundId) &&
            activeSoundIds.size >= policy.maxWhiteNoiseCount
        ) {
            val replacedSoundId = chooseReplaceableWhiteNoiseId(stateStore.snapshot())
            if (replacedSoundId == null) {
                stateStore.dispatch(
                    PlaybackEvent.ErrorOccurred("白噪音最多同时播放 ${policy.maxWhiteNoiseCount} 个")
                )
                return false
            }
            cancelPreviewGuard(replacedSoundId)
            engine.stopWhiteNoiseImmediate(replacedSoundId)
            stateStore.dispatch(PlaybackEvent.WhiteNoiseStopped(replacedSoundId))
        }

        // Example: 1.4 becomes 1.0 and -0.2 becomes 0.0; the same clamped value goes to both the
        // engine and the store.
        val safeVolume = volume.coerceIn(0f, 1f)
        // A sound that is already the background selection keeps its background mark even when
        // setAsBackground is false.
        val shouldMarkBackground = setAsBackground || backgroundIdProvider() == soundId
        val normalizedPreviewDuration = normalizePreviewSeconds(isPreview, previewDurationSec)
        // Loading is raised before the engine call, and the failure branch below lowers it again.
        stateStore.dispatch(PlaybackEvent.PlaybackLoadingChanged(true))
        // Previews never loop, whatever allowLoop says, so a preview can reach STATE_ENDED and be
        // torn down by the listener.
        val started = engine.playWhiteNoise(
            soundId,
            uri,
            safeVolume,
            shouldMarkBackground,
            fadeInMs,
            allowLoop && !isPreview,
            isPreview,
            normalizedPreviewDuration
        )
        if (!started) {
            cancelPreviewGuard(soundId)
            stateStore.dispatch(PlaybackEvent.PlaybackLoadingChanged(false))
            stateStore.dispatch(PlaybackEvent.ErrorOccurred("没有可用的白噪音播放通道"))
            return false
        }

        stateStore.dispatch(
            PlaybackEvent.WhiteNoiseStarted(
                soundId,
                uri,
                title,
                safeVolume,
                DEFAULT_SPEED,
                shouldMarkBackground,
                iconCode,
                colorHex,
                isPreview,
                normalizedPreviewDuration
            )
        )
        // A successful start clears any earlier error, such as the cap message.
        stateStore.dispatch(PlaybackEvent.ErrorCleared)
        // The selection is persisted only when both flags are true.
        if (setAsBackground && rememberBackgroundSelection) {
            prefs.setBackgroundWhiteNoiseId(soundId)
        }
        // A normal start cancels any countdown still held for this id, for example when a
        // previewed sound is started again for full playback.
        if (isPreview && normalizedPreviewDuration != null) {
            schedulePreviewGuard(
                soundId = soundId,
                totalSeconds = normalizedPreviewDuration
            )
        } else {
            cancelPreviewGuard(soundId)
        }
        return true
    }

    /**
     * The guard is cancelled before stopping so a running countdown cannot stop the sound a second
     * time later.
     */
    suspend fun stop(soundId: Long, fadeOutMs: Long) {
        cancelPreviewGuard(soundId)
        engine.stopWhiteNoise(soundId, fadeOutMs)
        stateStore.dispatch(PlaybackEvent.WhiteNoiseStopped(soundId))
    }

    suspend fun stopAll(fadeOutMs: Long) {
        cancelAllPreviewGuards()
        engine.stopAllWhiteNoise(fadeOutMs)
        stateStore.dispatch(PlaybackEvent.AllWhiteNoiseStopped)
    }

    /**
     * A null keepSoundId stops every track. The track list is read from the store before the
     * engine stops anything, and the background is then set to keepSoundId, so null clears it.
     */
    suspend fun stopAllExcept(keepSoundId: Long?, fadeOutMs: Long) {
        val activeTracks = stateStore.snapshot().whiteNoise.tracks
        activeTracks
            .filter { keepSoundId == null || it.soundId != keepSoundId }
            .forEach { cancelPreviewGuard(it.soundId) }
        engine.stopAllWhiteNoiseExcept(keepSoundId, fadeOutMs)
        activeTracks
            .filter { keepSoundId == null || it.soundId != keepSoundId }
            .forEach {
                stateStore.dispatch(PlaybackEvent.WhiteNoiseStopped(it.soundId))
            }
        stateStore.dispatch(PlaybackEvent.BackgroundWhiteNoiseChanged(keepSoundId))
    }

    /**
     * The engine always receives the new volume and fade. The store event is skipped when the
     * change is smaller than VOLUME_EPSILON. Example: stored 0.500 and new 0.503 differ by 0.003,
     * so no event is sent.
     */
    fun setVolume(soundId: Long, volume: Float, fadeMs: Long = DEFAULT_VOLUME_FADE_MS) {
        val safeVolume = volume.coerceIn(0f, 1f)
        val currentVolume = stateStore.snapshot().whiteNoise.tracks
            .firstOrNull { it.soundId == soundId }
            ?.volume
        engine.setWhiteNoiseVolume(soundId, safeVolume, fadeMs)
        if (currentVolume != null && abs(currentVolume - safeVolume) < VOLUME_EPSILON) {
            return
        }
        stateStore.dispatch(PlaybackEvent.WhiteNoiseVolumeChanged(soundId, safeVolume))
    }

    /**
     * Example: 2.0 becomes 1.5 and 0.2 becomes 0.5. As with volume, the engine is always called,
     * and the store is updated only for changes of at least SPEED_EPSILON.
     */
    fun setSpeed(soundId: Long, speed: Float) {
        val safeSpeed = speed.coerceIn(MIN_SPEED, MAX_SPEED)
        val currentSpeed = stateStore.snapshot().whiteNoise.tracks
            .firstOrNull { it.soundId == soundId }
            ?.speed

        engine.setWhiteNoiseSpeed(soundId, safeSpeed)
        if (currentSpeed != null && abs(currentSpeed - safeSpeed) < SPEED_EPSILON) return
        stateStore.dispatch(PlaybackEvent.WhiteNoiseSpeedChanged(soundId, safeSpeed))
    }

    /**
     * Returns the playing state the engine reports after the toggle and mirrors it into the store.
     */
    fun toggle(soundId: Long): Boolean {
        val isPlaying = engine.toggleWhiteNoise(soundId)
        stateStore.dispatch(PlaybackEvent.WhiteNoisePlayStateChanged(soundId, isPlaying))
        return isPlaying
    }

    /**
     * Only persists the choice; neither the engine nor the store is changed here.
     */
    suspend fun setBackgroundWhiteNoise(soundId: Long?) {
        prefs.setBackgroundWhiteNoiseId(soundId)
    }

    /**
     * The engine is told only when the store lists tracks, but the store event is always
     * dispatched.
     */
    fun markBackground(soundId: Long?) {
        if (stateStore.snapshot().whiteNoise.tracks.isNotEmpty()) {
            engine.markBackground(soundId)
        }
        stateStore.dispatch(PlaybackEvent.BackgroundWhiteNoiseChanged(soundId))
    }

    fun duckBackground(duckFactor: Float, fadeMs: Long = 200L) {
        engine.duckBackground(duckFactor, fadeMs)
    }

    fun restoreBackgroundVolume(fadeMs: Long = 200L) {
        engine.restoreBackgroundVolume(fadeMs)
    }

    fun isAnyActuallyPlaying(): Boolean = engine.isAnyWhiteNoiseActuallyPlaying()

    /**
     * Picks a track in this order: a paused non-background track, then any non-background track,
     * then a paused background track, then the first track. Example: [background playing, A
     * playing] gives A. Returns null only when the list is empty.
     */
    private fun chooseReplaceableWhiteNoiseId(state: PlaybackState): Long? {
        val tracks = state.whiteNoise.tracks
        if (tracks.isEmpty()) return null
        return tracks
            .firstOrNull { !it.isBackground && !it.isPlaying }?.soundId
            ?: tracks.firstOrNull { !it.isBackground }?.soundId
            ?: tracks.firstOrNull { it.isBackground && !it.isPlaying }?.soundId
            ?: tracks.firstOrNull()?.soundId
    }

    /**
     * Any earlier countdown for this id is cancelled first, so restarting a preview resets its
     * timer.
     */
    private fun schedulePreviewGuard(soundId: Long, totalSeconds: Int) {
        cancelPreviewGuard(soundId)
        previewStopJobs[soundId] = scope.launch {
            // play already normalises the value, so this clamp only keeps the count within 5–120
            // if the method is called with another value.
            var remaining = totalSeconds.coerceIn(MIN_PREVIEW_SECONDS, MAX_PREVIEW_SECONDS)
            stateStore.dispatch(
                PlaybackEvent.WhiteNoisePreviewProgressChanged(soundId, remaining)
            )
            // One second is counted only when the track is playing at the check, so paused time
            // does not use up the preview. Example: 30 seconds of play, with a 10-second pause,
            // end about 40 seconds after the start.
            while (remaining > 0) {
                delay(1000)
                val current = stateStore.snapshot().whiteNoise.tracks
                    .firstOrNull { it.soundId == soundId }
                // The track is gone or no longer a preview: drop the guard without stopping playback.
                if (current == null || !current.isPreview) {
                    previewStopJobs.remove(soundId)
                    return@launch
                }
                if (current.isPlaying) {
                    remaining -= 1
                    remaining = remaining.coerceAtLeast(0)
                    stateStore.dispatch(
                        PlaybackEvent.WhiteNoisePreviewProgressChanged(soundId, remaining)
                    )
                }
            }
            // Reached only after remaining hits 0; the sound is then faded out over
            // PREVIEW_END_FADE_OUT_MS and removed from the store.
            engine.stopWhiteNoise(soundId, PREVIEW_END_FADE_OUT_MS)
            stateStore.dispatch(PlaybackEvent.WhiteNoiseStopped(soundId))
            previewStopJobs.remove(soundId)
        }
    }

    /**
     * Does nothing for an id with no countdown. The entry is removed whether or not its job is
     * still active.
     */
    private fun cancelPreviewGuard(soundId: Long) {
        previewStopJobs.remove(soundId)?.let { job ->
            if (job.isActive) {
                job.cancel()
            }
        }
    }

    /**
     * Cancels every countdown and then empties the map so none of them can be found later.
     */
    private fun cancelAllPreviewGuards() {
        previewStopJobs.values.forEach { job ->
            if (job.isActive) {
                job.cancel()
            }
        }
        previewStopJobs.clear()
    }

    /**
     * Returns null for non-previews. A null or non-positive value falls back to 30, and the result
     * is clamped to 5–120. Examples: 0 gives 30, 3 gives 5, and 200 gives 120.
     */
    private fun normalizePreviewSeconds(isPreview: Boolean, seconds: Int?): Int? {
        if (!isPreview) {
            return null
        }
        val safe = seconds?.takeIf { it > 0 } ?: DEFAULT_PREVIEW_SECONDS
        return safe.coerceIn(MIN_PREVIEW_SECONDS, MAX_PREVIEW_SECONDS)
    }
}
