/*
 * Defines the closed set of immutable event values for playback changes: white-noise layers keyed
 * by soundId, a single content item with its progress, queue context, play mode, preset mix
 * metadata, mix duration, loading flags and error messages. Because the interface is sealed, a
 * `when` over PlaybackEvent in this module can be exhaustive, so adding a case forces every such
 * `when` to handle it. The data classes compare by value, so two events with equal fields are
 * equal.
 */
package com.jalvirix.rumian.capability.playback.event

import android.net.Uri
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem

sealed interface PlaybackEvent {

    /**
     * speed defaults to 1f, so a caller that omits it gets normal rate; previewDurationSec is
     * nullable and is set independently of isPreview.
     */
    data class WhiteNoiseStarted(
        val soundId: Long,
        val uri: Uri,
        val title: String?,
        val volume: Float,
        val speed: Float = 1f,
        val isBackground: Boolean,
        val iconCode: String?,
        val colorHex: String?,
        val isPreview: Boolean,
        val previewDurationSec: Int?
    ) : PlaybackEvent

    data class WhiteNoiseStopped(val soundId: Long) : PlaybackEvent

    data object AllWhiteNoiseStopped : PlaybackEvent

    data class WhiteNoiseVolumeChanged(val soundId: Long, val volume: Float) : PlaybackEvent

    data class WhiteNoiseSpeedChanged(val soundId: Long, val speed: Float) : PlaybackEvent

    data class WhiteNoisePlayStateChanged(val soundId: Long, val isPlaying: Boolean) : PlaybackEvent

    /**
     * soundId is nullable, so the event can also carry the absence of a background sound.
     */
    data class BackgroundWhiteNoiseChanged(val soundId: Long?) : PlaybackEvent

    data class WhiteNoisePreviewProgressChanged(
        val soundId: Long,
        val remainingSeconds: Int
    ) : PlaybackEvent

    /**
     * The duration and preview fields default to null, false and null, so a plain start needs only
     * identity, uri, display fields and positionMs.
     */
    data class ContentStarted(
        val type: ContentType,
        val id: Long,
        val uri: Uri,
        val title: String?,
        val subtitle: String?,
        val coverUrl: String?,
        val coverResourceId: Long?,
        val coverVersion: Int?,
        val positionMs: Long,
        val totalDurationMs: Long? = null,
        val isPreview: Boolean = false,
        val previewDurationSec: Int? = null
    ) : PlaybackEvent
    /**
     * These data objects carry no payload, so any two references to one of them are equal.
     */
    data object ContentPaused : PlaybackEvent
    data object ContentResumed : PlaybackEvent
    data object ContentCompleted : PlaybackEvent
    data object ContentStopped : PlaybackEvent

    data class ContentProgressUpdated(
        val positionMs: Long,
        val durationMs: Long,
        val isPlaying: Boolean
    ) : PlaybackEvent

    data class ContentLoadingChanged(val isLoading: Boolean) : PlaybackEvent

    data object MixCompleted : PlaybackEvent

    data class ContentError(val message: String?) : PlaybackEvent

    data class PlaybackLoadingChanged(val isLoading: Boolean) : PlaybackEvent

    data class ErrorOccurred(val message: String?) : PlaybackEvent

    data object ErrorCleared : PlaybackEvent

    data class QueueContextChanged(
        val playlistId: Long?,
        val playlistName: String?,
        val items: List<PlaybackQueueItem>,
        val currentIndex: Int
    ) : PlaybackEvent

    data class PlayModeChanged(val mode: PlayMode) : PlaybackEvent

    /**
     * soundIds and recipe default to empty lists, so an event can carry only id, title, cover and
     * targetType.
     */
    data class PresetMixMetaChanged(
        val id: Long?,
        val title: String?,
        val coverUrl: String?,
        val targetType: Int?,
        val soundIds: List<Long> = emptyList(),
        val recipe: List<MixTrackRecipe> = emptyList()
    ) : PlaybackEvent

    data class MixDurationChanged(
        val enabled: Boolean,
        val totalMs: Long,
        val remainingMs: Long
    ) : PlaybackEvent

    data object ResetAll : PlaybackEvent
}
