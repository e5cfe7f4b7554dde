/*
 * Declares the playback contract: state is exposed as StateFlows, and commands cover main content,
 * its queue, mixes, white-noise layers, play mode and sleep timers. Most commands return nothing,
 * so callers watch state and timerState to see their effect. Most calls suspend; the mix-duration
 * and timer calls do not.
 */
package com.jalvirix.rumian.capability.playback.manager

import android.net.Uri

import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.flow.StateFlow

interface AudioPlaybackManager {
    val state: StateFlow<PlaybackUiState>
    val timerState: StateFlow<TimerUiState>

    val meditationBackgroundContinueMinutes: StateFlow<Int?>

    /**
     * Only type, id and uri are required; display metadata, start position and total duration
     * default to null, and isPreview with an optional previewDurationSec asks for a preview.
     */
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

    suspend fun pauseContent()
    suspend fun resumeContent()
    suspend fun stopContent()
    suspend fun stopAll()
    suspend fun seekContent(positionMs: Long)

    suspend fun setPlaybackLoading(loading: Boolean)

    suspend fun reportPlaybackError(message: String)

    suspend fun updateQueueContext(playlistId: Long?, playlistName: String?, items: List<PlaybackQueueItem>, currentIndex: Int)

    suspend fun seekMixPosition(positionMs: Long)

    /**
     * Unlike the seek above, these two mix-duration calls are not suspend functions and can be
     * called outside a coroutine.
     */
    fun setMixPlayDuration(durationMs: Long)
    fun resetMixPlayDuration()

    suspend fun cyclePlayMode()
    suspend fun setPlayMode(mode: PlayMode)

    suspend fun setMeditationBackgroundContinueMinutes(minutes: Int)
    /**
     * Preferred and current background ids come from separate getters, and both may be null; the
     * setter also accepts a null soundId.
     */
    suspend fun getPreferredBackgroundWhiteNoiseId(): Long?
    suspend fun getBackgroundWhiteNoiseId(): Long?
    suspend fun setBackgroundWhiteNoise(soundId: Long?, rememberBackgroundSelection: Boolean = true)

    suspend fun clearPlaybackError()

    /**
     * soundIds and recipe default to empty lists, so a mix can be described by id, title, cover
     * and targetType alone.
     */
    suspend fun setPresetMixMeta(
        id: Long,
        title: String?,
        coverUrl: String?,
        targetType: Int?,
        soundIds: List<Long> = emptyList(),
        recipe: List<MixTrackRecipe> = emptyList(),
    )

    suspend fun clearPresetMixMeta()

    /**
     * The defaults give full volume (1.0f), a 600 ms fade-in, looping allowed, not set as
     * background, and a remembered background selection.
     */
    suspend fun playWhiteNoise(
        soundId: Long,
        uri: Uri,
        title: String? = null,
        volume: Float = 1.0f,
        fadeInMs: Long = 600L,
        setAsBackground: Boolean = false,
        iconCode: String? = null,
        colorHex: String? = null,
        allowLoop: Boolean = true,
        isPreview: Boolean = false,
        previewDurationSec: Int? = null,
        rememberBackgroundSelection: Boolean = true
    )
    /**
     * Both stop calls fade out over 400 ms unless a caller passes another duration.
     */
    suspend fun stopWhiteNoise(soundId: Long, fadeOutMs: Long = 400L)
    suspend fun stopAllWhiteNoise(fadeOutMs: Long = 400L)
    suspend fun toggleWhiteNoise(soundId: Long)
    suspend fun setWhiteNoiseSpeed(soundId: Long, speed: Float)
    suspend fun setWhiteNoiseVolume(soundId: Long, volume: Float)

    /**
     * Timer controls take plain units: minutes, episode counts or remaining seconds, while the
     * smart timer takes none.
     */
    fun setTimer(minutes: Int)
    fun setEpisodeTimer(episodes: Int)
    fun setSmartSleepTimer()
    fun cancelTimer()
    fun onManualEpisodeAdvance(steps: Int = 1): Boolean
    fun onContentEpisodeCompleted(completedEventId: Long): Boolean
    fun adjustTimerRemaining(remainingSeconds: Int)
}
