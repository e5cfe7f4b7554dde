/*
 * Declares the playback contract: three state flows to observe, plus commands for main content,
 * white-noise layers, play mode, errors, preset mix metadata and the mix timer. Every command
 * except setMixPlayDuration and resetMixPlayDuration is a suspend function, so callers need a
 * coroutine for all the others. Content and white noise are handled apart: content has pause,
 * resume, seek and stop, while white-noise tracks are addressed by soundId with their own volume,
 * speed, fades and background choice.
 */
package com.jalvirix.rumian.capability.playback.manager

import android.net.Uri
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.model.PlaybackState
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import kotlinx.coroutines.flow.StateFlow

interface PlaybackCoordinator {
    val uiState: StateFlow<PlaybackUiState>
    val domainState: StateFlow<PlaybackState>
    val meditationBackgroundContinueMinutes: StateFlow<Int>

    /**
     * Replaces the queue with a whole list plus the index of its current item. playlistId and
     * playlistName may be null.
     */
    suspend fun updateQueueContext(
        playlistId: Long?,
        playlistName: String?,
        items: List<PlaybackQueueItem>,
        currentIndex: Int
    )

    suspend fun playContent(
        type: ContentType,
        id: Long,
        uri: Uri,
        title: String? = null,
        subtitle: String? = null,
        coverUrl: String? = null,
        coverResourceId: Long? = null,
        coverVersion: Int? = null,
        startPositionMs: Long? = null,
        totalDurationMs: Long? = null,
        isPreview: Boolean = false,
        previewDurationSec: Int? = null
    )

    /**
     * Only soundId and uri are required. The defaults play at full volume with a 600 ms fade-in,
     * allow looping, and do not set the sound as background.
     */
    suspend fun playWhiteNoise(
        soundId: Long,
        uri: Uri,
        title: String? = null,
        volume: Float = 1f,
        fadeInMs: Long = 600,
        setAsBackground: Boolean = false,
        iconCode: String? = null,
        colorHex: String? = null,
        allowLoop: Boolean = true,
        isPreview: Boolean = false,
        previewDurationSec: Int? = null,
        rememberBackgroundSelection: Boolean = true
    )

    suspend fun pauseContent()
    suspend fun resumeContent()
    suspend fun stopContent()

    /**
     * Fade-outs default to 400 ms here and in stopWhiteNoise, shorter than the 600 ms default
     * fade-in of playWhiteNoise.
     */
    suspend fun stopAllWhiteNoise(fadeOutMs: Long = 400)
    suspend fun getBackgroundWhiteNoiseId(): Long?
    suspend fun getPreferredBackgroundWhiteNoiseId(): Long?
    suspend fun toggleWhiteNoise(soundId: Long)
    suspend fun setWhiteNoiseVolume(soundId: Long, volume: Float)
    suspend fun setWhiteNoiseSpeed(soundId: Long, speed: Float)
    suspend fun setBackgroundWhiteNoise(soundId: Long?, rememberBackgroundSelection: Boolean = true)
    suspend fun stopWhiteNoise(soundId: Long, fadeOutMs: Long = 400)
    suspend fun smartFadeOutAndStop(durationMs: Long)

    suspend fun stopAll()
    suspend fun cyclePlayMode()
    suspend fun setPlayMode(mode: PlayMode)
    suspend fun seekContent(positionMs: Long)
    suspend fun setPlaybackLoading(loading: Boolean)
    suspend fun reportPlaybackError(message: String)
    suspend fun clearPlaybackError()
    /**
     * soundIds and recipe default to empty lists, so metadata can be set without any track list.
     */
    suspend fun setPresetMixMeta(
        id: Long,
        title: String?,
        coverUrl: String?,
        targetType: Int?,
        soundIds: List<Long> = emptyList(),
        recipe: List<MixTrackRecipe> = emptyList()
    )
    suspend fun clearPresetMixMeta()
    suspend fun setMeditationBackgroundContinueMinutes(minutes: Int)
    /**
     * Takes a plain duration and needs no coroutine, unlike its neighbour seekMixPosition, which
     * is suspend.
     */
    fun setMixPlayDuration(durationMs: Long)
    suspend fun seekMixPosition(positionMs: Long)
    fun resetMixPlayDuration()
}
