/*
 * Runs a fixed pool of looping background-sound players plus one content player, all reading
 * through the media cache's data source. playWhiteNoise picks the slot already holding a sound id
 * or the first free one, prepares or reuses its player, and fades its volume in. The stop calls
 * fade to zero and then clear the slot. Each slot keeps at most one fade job in opJob, and a new
 * fade cancels the old one. Fades run as coroutines on the main dispatcher, and a slot's
 * generation tells a finishing fade or stop whether the slot was reused meanwhile.
 */
package com.jalvirix.rumian.capability.playback.engine

import android.content.Context
import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Audio playback engine managing multiple white noise ExoPlayers
 * and a content ExoPlayer.
 *
 * Each white noise slot tracks a generation so that stale fade jobs
 * don't mutate state after the slot was stopped or reused.
 */
@Singleton
class AudioEngine @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaCacheManager: MediaCacheManager
) {
    /**
     * Speeds from callers are clamped to 0.5–1.5, so 2.0 becomes 1.5 and 0.2 becomes 0.5.
     */
    private companion object {
        private const val MAX_WHITE_NOISE_SLOTS = 3
        private const val DEFAULT_FADE_IN_MS = 600L
        private const val DEFAULT_FADE_OUT_MS = 400L
        private const val QUICK_VOLUME_FADE_MS = 200L
        private const val MIN_SPEED = 0.5f
        private const val MAX_SPEED = 1.5f
        private const val DEFAULT_SPEED = 1.0f
    }

    /**
     * SupervisorJob keeps one failed fade from cancelling the scope and the other slots' fades;
     * Main.immediate runs a launch started on the main thread at once, up to its first suspension.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val audioAttributes = AudioAttributes.Builder()
        .setUsage(C.USAGE_MEDIA)
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .build()

    /**
     * The three white noise players are built on first access and do not take audio focus, so they
     * can sound alongside the content player.
     */
    private val whiteNoiseSlots: List<WhiteNoiseSlot> by lazy {
        List(MAX_WHITE_NOISE_SLOTS) {
            WhiteNoiseSlot(newPlayer(loop = true, handleAudioFocus = false, profile = PlayerProfile.WHITE_NOISE))
        }
    }

    /**
     * Same player instances in the same order as the slots.
     */
    val whiteNoisePlayers: List<ExoPlayer> by lazy { whiteNoiseSlots.map { it.player } }

    /**
     * This is the only player that handles audio focus, and it stays paused until playContent sets
     * playWhenReady.
     */
    val contentPlayer: ExoPlayer by lazy {
        newPlayer(loop = false, handleAudioFocus = true, profile = PlayerProfile.CONTENT).apply {
            playWhenReady = false
        }
    }

    // --------------------------------------------------
    // White noise players
    // --------------------------------------------------

    /**
     * Lets the media cache prepare for audio playback.
     */
    suspend fun prepareForPlayback() {
        mediaCacheManager.prepareAudioPlayback()
    }

    /**
     * Returns the set of currently active white noise sound IDs.
     */
    fun getActiveWhiteNoiseIds(): List<Long> =
        whiteNoiseSlots.mapNotNull { it.soundId }

    fun isWhiteNoiseActive(soundId: Long): Boolean =
        whiteNoiseSlots.any { it.soundId == soundId }

    /**
     * Returns null for any player that is not one of the slot players, such as the content player.
     */
    fun getWhiteNoiseSoundId(player: Player): Long? =
        whiteNoiseSlots.firstOrNull { it.player == player }?.soundId

    /**
     * Returns false when no slot holds the sound.
     */
    fun isWhiteNoiseLooping(soundId: Long): Boolean =
        whiteNoiseSlots.firstOrNull { it.soundId == soundId }?.loop ?: false

    /**
     * Passing an id flags the slot holding it and unflags every other slot; passing null unflags
     * all of them.
     */
    fun markBackground(soundId: Long?) {
        whiteNoiseSlots.forEach { slot ->
            slot.updateBackground(soundId != null && slot.soundId == soundId)
        }
    }

    fun isAnyWhiteNoiseActuallyPlaying(): Boolean =
        whiteNoiseSlots.any { it.isOccupied() && it.player.isPlaying }

    fun isContentActuallyPlaying(): Boolean =
        contentPlayer.isPlaying

    /**
     * Plays a white noise sound on a free slot, or reuses the slot already playing it.
     * Returns true if the sound started (or was already active), false if no slot is available.
     */
    fun playWhiteNoise(
        soundId: Long,
        uri: Uri,
        volume: Float,
        isBackground: Boolean,
        fadeInMs: Long = DEFAULT_FADE_IN_MS,
        loop: Boolean = true,
        isPreview: Boolean = false,
        previewDurationSec: Int? = null
    ): Boolean {
        val cappedVolume = FadeController.clampVolume(volume)
        // An existing slot for the sound wins over a free one. With sounds 1, 2 and 3 playing,
        // playing 2 again reuses its slot, while playing 4 returns false.
        val slot = whiteNoiseSlots.firstOrNull { it.soundId == soundId }
            ?: whiteNoiseSlots.firstOrNull { !it.isOccupied() }
            ?: return false
        // A new occupant cancels the previous fade and takes the generation returned by occupy,
        // with speed reset to 1.0.
        val expectedGeneration = if (slot.soundId != soundId) {
            slot.opJob?.cancel()
            slot.opJob = null
            slot.occupy(
                soundId = soundId,
                sourceUri = uri,
                volume = cappedVolume,
                speed = 1.0f,
                isBackground = isBackground,
                loop = loop,
                isPreview = isPreview,
                previewDurationSec = previewDurationSec,
                startedAtMs = System.currentTimeMillis()
            )
        } else {
            // The same sound keeps its generation, so fades already running for it stay valid.
            slot.updateVolume(cappedVolume)
            slot.updatePlaybackMode(uri, loop, isPreview, previewDurationSec)
            slot.generation
        }

        if (isBackground) {
            markBackground(soundId)
        }

        val player = slot.player
        // Preparation is needed when the uri changed, there is no item, or the player is idle, for
        // example after a stop.
        val needsPrepare = player.currentMediaItem?.localConfiguration?.uri != uri
            || player.currentMediaItem == null
            || player.playbackState == Player.STATE_IDLE

        if (!needsPrepare) {
            // Already prepared with the same uri: reuse it, restarting if it has ended
            player.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            player.setPlaybackSpeed(slot.speed)
            // STATE_ENDED is only reached when not looping, and seeking to 0 replays the sound
            // from the start.
            if (player.playbackState == Player.STATE_ENDED) {
                player.seekTo(0)
            }
        } else {
            prepareWhiteNoiseSlot(slot, uri, loop)
            // A freshly prepared player fades in from silence, while a reused one fades from its
            // current volume.
            player.volume = 0f // start silent for fade-in
        }
        player.playWhenReady = true

        // The fade is tagged with the generation chosen above, so it cannot clear the job of a
        // later occupant.
        fadeSlotTo(slot, cappedVolume, fadeInMs, expectedGeneration)
        return true
    }

    suspend fun stopWhiteNoise(soundId: Long, fadeOutMs: Long = DEFAULT_FADE_OUT_MS) {
        val slot = whiteNoiseSlots.firstOrNull { it.soundId == soundId } ?: return
        stopWhiteNoiseInternal(slot, fadeOutMs)
    }

    /**
     * A null keepSoundId stops every occupied slot. The stops run at the same time, and
     * coroutineScope returns only after all of them finish.
     */
    suspend fun stopAllWhiteNoiseExcept(keepSoundId: Long?, fadeOutMs: Long = DEFAULT_FADE_OUT_MS) {
        val targets = whiteNoiseSlots
            .filter { it.soundId != null && it.soundId != keepSoundId }
        coroutineScope {
            targets.forEach { slot -> launch { stopWhiteNoiseInternal(slot, fadeOutMs) } }
        }
    }

    suspend fun stopAllWhiteNoise(fadeOutMs: Long = DEFAULT_FADE_OUT_MS) {
        coroutineScope {
            whiteNoiseSlots
                .filter { it.isOccupied() }
                .forEach { slot -> launch { stopWhiteNoiseInternal(slot, fadeOutMs) } }
        }
    }

    /**
     * Immediate (non-fade) stop. Cancels in-flight ops and clears slot synchronously.
     */
    fun stopWhiteNoiseImmediate(soundId: Long) {
        val slot = whiteNoiseSlots.firstOrNull { it.soundId == soundId } ?: return
        clearSlotImmediately(slot)
    }

    fun setWhiteNoiseVolume(
        soundId: Long,
        volume: Float,
        fadeMs: Long = 0L
    ) {
        val slot = whiteNoiseSlots.firstOrNull { it.soundId == soundId } ?: return
        val cappedVolume = FadeController.clampVolume(volume)
        slot.updateVolume(cappedVolume)
        // The stored volume changes at once, and the audible level follows over fadeMs.
        fadeSlotTo(slot, cappedVolume, fadeMs, slot.generation)
    }

    fun setWhiteNoiseSpeed(soundId: Long, speed: Float) {
        val slot = whiteNoiseSlots.firstOrNull { it.soundId == soundId } ?: return
        val cappedSpeed = clampSpeed(speed)
        // The speed is stored on the slot so a later prepare reuses it, and it is pushed to the
        // player only if the generation is unchanged.
        val expectedGeneration = slot.generation
        slot.updateSpeed(cappedSpeed)
        if (slot.isSameGeneration(expectedGeneration)) {
            slot.player.setPlaybackSpeed(cappedSpeed)
        }
    }

    fun duckBackground(
        duckFactor: Float,
        fadeMs: Long = QUICK_VOLUME_FADE_MS
    ) {
        // Only the first background slot is ducked, to its stored volume times the factor. For
        // example, 0.8 × 0.25 fades to 0.2. The stored volume is unchanged, so
        // restoreBackgroundVolume can return to 0.8.
        val slot = whiteNoiseSlots.firstOrNull { it.isBackground } ?: return
        fadeSlotTo(
            slot,
            FadeController.clampVolume(slot.volume * duckFactor),
            fadeMs,
            slot.generation
        )
    }

    fun restoreBackgroundVolume(fadeMs: Long = QUICK_VOLUME_FADE_MS) {
        val slot = whiteNoiseSlots.firstOrNull { it.isBackground } ?: return
        fadeSlotTo(slot, slot.volume, fadeMs, slot.generation)
    }

    /**
     * Pauses or resumes without a fade and returns the new playWhenReady state.
     */
    fun toggleWhiteNoise(soundId: Long): Boolean {
        val slot = whiteNoiseSlots.firstOrNull { it.soundId == soundId } ?: return false
        val newPlayWhenReady = !slot.player.playWhenReady
        slot.player.playWhenReady = newPlayWhenReady
        return newPlayWhenReady
    }

    // --------------------------------------------------
    // Content player
    // --------------------------------------------------

    fun playContent(
        uri: Uri,
        title: String? = null,
        subtitle: String? = null,
        artworkUri: Uri? = null,
        startPositionMs: Long? = null
    ) {
        // A null title or subtitle becomes an empty string in the metadata.
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title ?: "")
                    .setArtist(subtitle ?: "")
                    .setArtworkUri(artworkUri)
                    .setIsBrowsable(false)
                    .setIsPlayable(true)
                    .build()
            )
            .build()

        val currentUri = contentPlayer.currentMediaItem?.localConfiguration?.uri
        // The same uri on a live player keeps its buffered item and position instead of preparing
        // again.
        val needsPrepare = currentUri != uri
            || contentPlayer.currentMediaItem == null
            || contentPlayer.playbackState == Player.STATE_IDLE

        if (needsPrepare) {
            contentPlayer.setMediaItem(mediaItem)
            contentPlayer.prepare()
        }

        // Only a positive start position seeks. With null or 0, the current position is kept
        // unless playback has ended.
        if (startPositionMs != null && startPositionMs > 0) {
            contentPlayer.seekTo(startPositionMs)
        } else if (contentPlayer.playbackState == Player.STATE_ENDED) {
            contentPlayer.seekTo(0)
        }

        contentPlayer.playWhenReady = true
    }

    fun pauseContent() {
        contentPlayer.playWhenReady = false
    }

    fun resumeContent() {
        if (contentPlayer.playbackState == Player.STATE_ENDED) {
            contentPlayer.seekTo(0)
        }
        contentPlayer.playWhenReady = true
    }

    fun stopContent() {
        contentPlayer.stop()
        contentPlayer.clearMediaItems()
        // The volume is restored to full in case an earlier fade left it lowered.
        contentPlayer.volume = 1f
    }

    suspend fun fadeOutContentAndStop(durationMs: Long) {
        val player = contentPlayer
        // Stop and clear run in finally, so the player is reset even if the fade is cancelled. A
        // negative duration is treated as 0.
        try {
            if (player.currentMediaItem != null) {
                val from = player.volume
                FadeController.fadeTo(player, from, 0f, durationMs.coerceAtLeast(0L))
            }
        } finally {
            player.stop()
            player.clearMediaItems()
            player.volume = 1f
        }
    }

    // --------------------------------------------------
    // Lifecycle
    // --------------------------------------------------

    fun release() {
        // Pending fades are cancelled before the players they touch are released.
        whiteNoiseSlots.forEach { slot ->
            slot.opJob?.cancel()
            slot.opJob = null
            slot.player.release()
            slot.clear()
        }
        contentPlayer.release()
    }

    // --------------------------------------------------
    // Internal — fade ops
    // --------------------------------------------------

    private fun fadeSlotTo(
        slot: WhiteNoiseSlot,
        targetVolume: Float,
        durationMs: Long,
        expectedGeneration: Long
    ) {
        val player = slot.player
        // The start volume is read before cancelling the old fade, so the new fade continues from
        // wherever the old one stopped.
        val from = player.volume
        val safeTarget = FadeController.clampVolume(targetVolume)

        slot.opJob?.cancel()
        slot.opJob = scope.launch {
            try {
                FadeController.fadeTo(player, from, safeTarget, durationMs)
            } finally {
                // A fade whose slot was reused leaves opJob alone, so it cannot drop a newer
                // occupant's job.
                if (slot.isSameGeneration(expectedGeneration)) {
                    slot.opJob = null
                }
            }
        }
    }

    private fun prepareWhiteNoiseSlot(slot: WhiteNoiseSlot, uri: Uri, loop: Boolean) {
        // The old item is stopped and cleared before the new one is set. The slot's stored speed
        // and loop mode are applied before prepare.
        slot.player.stop()
        slot.player.clearMediaItems()
        slot.player.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        slot.player.setPlaybackSpeed(slot.speed)
        slot.player.setMediaItem(MediaItem.fromUri(uri))
        slot.player.prepare()
    }

    internal suspend fun stopWhiteNoiseInternal(slot: WhiteNoiseSlot, fadeOutMs: Long) {
        // The generation is captured before any suspension, so later checks can tell whether the
        // slot changed hands.
        val myGeneration = slot.generation
        val player = slot.player

        // Cancel any in-flight op on this slot
        slot.opJob?.cancelAndJoin()
        slot.opJob = null

        val from = player.volume
        // The fade runs in the engine scope. If the caller is cancelled while joining, finally
        // still runs, and clearing the slot then cancels the fade.
        val fadeJob = scope.launch { FadeController.fadeTo(player, from, 0f, fadeOutMs) }
        slot.opJob = fadeJob
        try {
            fadeJob.join()
        } finally {
            // Only clear if we are still the owner of this slot and no later op replaced this fade
            if (slot.isSameGeneration(myGeneration) && slot.isOccupied() && slot.opJob === fadeJob) {
                // If playWhiteNoise gave the slot to another sound during the fade, the generation
                // differs and the new sound is left playing.
                clearSlotImmediately(slot)
            }
        }
    }

    private fun clearSlotImmediately(slot: WhiteNoiseSlot) {
        slot.opJob?.cancel()
        slot.opJob = null
        slot.player.stop()
        slot.player.clearMediaItems()
        slot.player.setPlaybackSpeed(DEFAULT_SPEED)
        // The volume is left at 0 so the next occupant fades in from silence, and the speed
        // returns to 1.0.
        slot.player.volume = 0f
        slot.clear()
    }

    private fun newPlayer(
        loop: Boolean,
        handleAudioFocus: Boolean,
        profile: PlayerProfile
    ): ExoPlayer {
        // Buffer sizes come from the profile: small for white noise so playback starts quickly,
        // larger for content.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                profile.minBufferMs,
                profile.maxBufferMs,
                profile.bufferForPlaybackMs,
                profile.bufferForRebufferMs
            )
            .build()

        return ExoPlayer.Builder(context)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(context)
                    .setDataSourceFactory(mediaCacheManager.audioDataSourceFactory)
            )
            .setLoadControl(loadControl)
            .build()
            .apply {
                // Only the content player passes true for audio focus. Becoming noisy, such as
                // headphones unplugging, pauses each player.
                setAudioAttributes(this@AudioEngine.audioAttributes, handleAudioFocus)
                setHandleAudioBecomingNoisy(true)
                repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            }
    }

    private fun clampSpeed(speed: Float): Float {
        return speed.coerceIn(MIN_SPEED, MAX_SPEED)
    }

    /**
     * White noise needs just 250 ms buffered to start, against 1 s for content, and holds at most
     * 8 s instead of 30 s.
     */
    private enum class PlayerProfile(
        val minBufferMs: Int,
        val maxBufferMs: Int,
        val bufferForPlaybackMs: Int,
        val bufferForRebufferMs: Int
    ) {
        CONTENT(
            minBufferMs = 10_000,
            maxBufferMs = 30_000,
            bufferForPlaybackMs = 1_000,
            bufferForRebufferMs = 2_000
        ),
        WHITE_NOISE(
            minBufferMs = 2_500,
            maxBufferMs = 8_000,
            bufferForPlaybackMs = 250,
            bufferForRebufferMs = 750
        )
    }
}
