/*
 * Computes the next PlaybackState from the current state and one PlaybackEvent, covering spoken or
 * musical content, a list of white-noise tracks, preset-mix metadata, the queue context, the
 * loading flag and the error message. Each branch of reduce builds its result with data-class
 * copy, so fields an event does not name carry over from the old state. Three counters only ever
 * grow by one, giving each start, content completion and mix completion a new value even when
 * every other field repeats. Apart from reading the clock to stamp preview start times, the result
 * depends only on its two arguments.
 */
package com.jalvirix.rumian.capability.playback.event

import com.jalvirix.rumian.capability.playback.model.ContentPlaybackState
import com.jalvirix.rumian.capability.playback.model.PlaybackState
import com.jalvirix.rumian.capability.playback.model.WhiteNoisePlaybackState
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.capability.playback.model.normalizedMixRecipe
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max

/**
 * The class has no fields, so the shared instance carries no state from one reduce call to the
 * next.
 */
@Singleton
class PlaybackReducer @Inject constructor() {

    /**
     * Events aimed at absent content or at a sound id with no matching track return old itself or
     * a copy with the same values, so callers can send them without checking first.
     */
    fun reduce(old: PlaybackState, event: PlaybackEvent): PlaybackState {
        return when (event) {
            is PlaybackEvent.ContentStarted -> {
                // Existing content is copied so that any ContentPlaybackState properties not set
                // here keep their values, and a fresh object is built only when nothing is
                // playing. Both paths set the same fields. A null or negative total duration
                // becomes 0, so -5 gives 0. The item starts as loading and not playing until a
                // ContentResumed arrives.
                old.copy(
                    content = old.content?.copy(
                        type = event.type, id = event.id, uri = event.uri, title = event.title,
                        subtitle = event.subtitle, coverUrl = event.coverUrl, coverResourceId = event.coverResourceId, coverVersion = event.coverVersion,
                        positionMs = event.positionMs, durationMs = event.totalDurationMs?.coerceAtLeast(0L) ?: 0L,
                        isPlaying = false, isLoading = true, isPreview = event.isPreview,
                        previewDurationSec = event.previewDurationSec,
                        previewStartedAtMs = if (event.isPreview) System.currentTimeMillis() else null
                    ) ?: ContentPlaybackState(
                        type = event.type, id = event.id, uri = event.uri, title = event.title,
                        subtitle = event.subtitle, coverUrl = event.coverUrl, coverResourceId = event.coverResourceId, coverVersion = event.coverVersion,
                        positionMs = event.positionMs, durationMs = event.totalDurationMs?.coerceAtLeast(0L) ?: 0L,
                        isPlaying = false, isLoading = true, isPreview = event.isPreview,
                        previewDurationSec = event.previewDurationSec,
                        previewStartedAtMs = if (event.isPreview) System.currentTimeMillis() else null
                    ),
                    playbackLaunchEventId = old.playbackLaunchEventId + 1L,
                    isPlaybackLoading = true,
                    errorMessage = null
                )
            }
            // With no content this returns old, so a stray resume cannot create a content entry.
            PlaybackEvent.ContentResumed -> {
                old.content
                    ?.copy(isPlaying = true, isLoading = false)
                    ?.let { old.copy(content = it, isPlaybackLoading = false) }
                    ?: old
            }

            // Pausing also clears both loading flags, because a paused item is no longer waiting
            // on the player.
            PlaybackEvent.ContentPaused -> {
                old.content
                    ?.copy(isPlaying = false, isLoading = false)
                    ?.let { old.copy(content = it, isPlaybackLoading = false) }
                    ?: old
            }
            is PlaybackEvent.ContentLoadingChanged -> {
                // The content's own loading flag and the global one are set together, so they
                // match after this event.
                old.content
                    ?.copy(isLoading = event.isLoading)
                    ?.let {
                        old.copy(
                            content = it,
                            isPlaybackLoading = event.isLoading
                        )
                    }
                    ?: old
            }
            is PlaybackEvent.PlaybackLoadingChanged -> old.copy(
                isPlaybackLoading = event.isLoading
            )
            // Only the content is dropped; white-noise tracks, the queue and the counters stay.
            PlaybackEvent.ContentStopped -> old.copy(content = null, isPlaybackLoading = false)

            is PlaybackEvent.ContentProgressUpdated -> {
                old.content?.let { current ->
                    val nextDuration = if (current.isPreview) {
                        // A preview keeps the larger of its stored and reported durations: stored
                        // 60000 and reported 30000 gives 60000, so the length never shrinks. Full
                        // playback takes the reported value as given.
                        max(current.durationMs, event.durationMs)
                    } else {
                        event.durationMs
                    }
                    // Progress that reports playing clears the loading flag. Progress while paused
                    // leaves the loading flag as it was.
                    old.copy(
                        content = current.copy(
                            positionMs = event.positionMs, durationMs = nextDuration, isPlaying = event.isPlaying
                        ),
                        isPlaybackLoading = if (event.isPlaying) false else old.isPlaybackLoading
                    )
                } ?: old
            }

            PlaybackEvent.ContentCompleted -> {
                old.content?.let { current ->
                    val target = if (current.isPreview) {
                        // A preview with previewDurationSec 30 moves to 30000 ms. A null or zero
                        // preview length falls back to durationMs.
                        if ((current.previewDurationSec ?: 0) > 0) (current.previewDurationSec ?: 0) * 1000L else current.durationMs
                    } else {
                        current.durationMs
                    }
                    // The content stays in place but is stopped at its end position. The
                    // completion counter grows, so a second completion of the same item still
                    // yields a different state.
                    old.copy(
                        content = current.copy(positionMs = target, isPlaying = false, isLoading = false),
                        contentCompletedEventId = old.contentCompletedEventId + 1L,
                        isPlaybackLoading = false
                    )
                } ?: old
            }
            PlaybackEvent.MixCompleted -> {
                // Only the counter and the loading flag change; the white-noise tracks are left as
                // they are.
                old.copy(mixCompletedEventId = old.mixCompletedEventId + 1L, isPlaybackLoading = false)
            }

            is PlaybackEvent.ContentError -> old.copy(content = old.content?.copy(isLoading = false, isPlaying = false), isPlaybackLoading = false, errorMessage = event.message)
            is PlaybackEvent.WhiteNoiseStarted -> {
                // The track list is upserted by soundId. A known id is replaced in place, keeping
                // its position, and a new id is appended.
                val tracks = old.whiteNoise.tracks.toMutableList()
                val idx = tracks.indexOfFirst { it.soundId == event.soundId }
                val next = WhiteNoiseTrack(
                    soundId = event.soundId, uri = event.uri, volume = event.volume, speed = event.speed,
                    isBackground = event.isBackground, title = event.title, iconCode = event.iconCode, isPlaying = true,
                    isPreview = event.isPreview, previewDurationSec = event.previewDurationSec,
                    previewRemainingSec = if (event.isPreview) event.previewDurationSec else null,
                    previewStartedAtMs = if (event.isPreview) System.currentTimeMillis() else null,
                    colorHex = event.colorHex
                )
                if (idx >= 0) tracks[idx] = next else tracks.add(next)
                // backgroundSoundId comes from the first track flagged as background. If no track
                // is flagged, the old value is kept, so starting a foreground sound never clears
                // it.
                old.copy(
                    whiteNoise = old.whiteNoise.copy(
                        tracks = tracks,
                        backgroundSoundId = tracks.firstOrNull { it.isBackground }?.soundId ?: old.whiteNoise.backgroundSoundId
                    ),
                    playbackLaunchEventId = old.playbackLaunchEventId + 1L,
                    errorMessage = null
                )
            }
            is PlaybackEvent.WhiteNoiseVolumeChanged -> {
                // Only the matching track changes; an unknown soundId leaves every track as it
                // was.
                old.copy(
                    whiteNoise = old.whiteNoise.copy(
                        tracks = old.whiteNoise.tracks.map {
                            if (it.soundId == event.soundId) it.copy(volume = event.volume) else it
                        }
                    )
                )
            }
            is PlaybackEvent.WhiteNoiseSpeedChanged -> {
                old.copy(
                    whiteNoise = old.whiteNoise.copy(
                        tracks = old.whiteNoise.tracks.map {
                            if (it.soundId == event.soundId) it.copy(speed = event.speed) else it
                        }
                    )
                )
            }
            is PlaybackEvent.WhiteNoisePlayStateChanged -> {
                // Only the matching track changes. A play signal clears the loading flag, while a
                // pause leaves it untouched.
                old.copy(
                    whiteNoise = old.whiteNoise.copy(
                        tracks = old.whiteNoise.tracks.map {
                            if (it.soundId == event.soundId) it.copy(isPlaying = event.isPlaying) else it
                        }
                    ),
                    isPlaybackLoading = if (event.isPlaying) false else old.isPlaybackLoading
                )
            }
            is PlaybackEvent.WhiteNoisePreviewProgressChanged -> {
                old.copy(
                    whiteNoise = old.whiteNoise.copy(
                        tracks = old.whiteNoise.tracks.map {
                            // Non-preview tracks, and tracks with other ids, pass through
                            // unchanged.
                            if (it.soundId != event.soundId || !it.isPreview) return@map it
                            // Without a stored preview length, the reported remaining time serves
                            // as the upper bound. With 30 stored and 45 reported, remaining is 30.
                            // With -2 reported, remaining is 0. A negative bound is raised to 0
                            // first, so coerceIn always gets a valid range.
                            val total = it.previewDurationSec ?: event.remainingSeconds
                            val remaining = event.remainingSeconds.coerceIn(0, total.coerceAtLeast(0))
                            // The unclamped report decides playback, so any value of zero or below
                            // stops the track.
                            it.copy(
                                previewRemainingSec = remaining,
                                isPlaying = if (event.remainingSeconds > 0) it.isPlaying else false
                            )
                        }
                    )
                )
            }
            is PlaybackEvent.WhiteNoiseStopped -> {
                // This removes the track but does not touch backgroundSoundId, which can still
                // name the removed sound.
                old.copy(
                    whiteNoise = old.whiteNoise.copy(tracks = old.whiteNoise.tracks.filterNot { it.soundId == event.soundId }),
                    isPlaybackLoading = false
                )
            }
            // Besides clearing every track, this turns the mix timer off and resets its total and
            // remaining time to the default length.
            PlaybackEvent.AllWhiteNoiseStopped -> {
                old.copy(
                    whiteNoise = old.whiteNoise.copy(
                        tracks = emptyList(),
                        mixPlayEnabled = false,
                        mixPlayTotalMs = DEFAULT_MIX_MS,
                        mixPlayRemainingMs = DEFAULT_MIX_MS
                    ),
                    isPlaybackLoading = false
                )
            }
            is PlaybackEvent.BackgroundWhiteNoiseChanged -> {
                // A null soundId clears the background flag on every track. Otherwise, exactly the
                // tracks with that id are flagged.
                old.copy(
                    whiteNoise = old.whiteNoise.copy(
                        backgroundSoundId = event.soundId,
                        tracks = old.whiteNoise.tracks.map {
                            it.copy(isBackground = event.soundId != null && it.soundId == event.soundId)
                        }
                    )
                )
            }
            is PlaybackEvent.PresetMixMetaChanged -> {
                // Sound ids are reduced to a short sorted signature, and the recipe goes through
                // normalizedMixRecipe, so equal mixes given in a different order can compare as
                // equal.
                old.copy(
                    presetMixId = event.id,
                    presetMixTitle = event.title,
                    presetMixCoverUrl = event.coverUrl,
                    presetMixTargetType = event.targetType,
                    presetMixSoundIds = event.soundIds.toMixSoundSignature(),
                    presetMixRecipe = event.recipe.normalizedMixRecipe()
                )
            }
            is PlaybackEvent.QueueContextChanged -> {
                // The queue fields are replaced together, so the index always belongs to the items
                // it arrives with.
                old.copy(
                    sourcePlaylistId = event.playlistId,
                    sourcePlaylistName = event.playlistName,
                    queueItems = event.items,
                    currentQueueIndex = event.currentIndex
                )
            }
            is PlaybackEvent.PlayModeChanged -> {
                old.copy(playMode = event.mode)
            }
            is PlaybackEvent.MixDurationChanged -> {
                old.copy(
                    whiteNoise = old.whiteNoise.copy(
                        mixPlayEnabled = event.enabled,
                        mixPlayTotalMs = event.totalMs,
                        mixPlayRemainingMs = event.remainingMs
                    )
                )
            }
            is PlaybackEvent.ErrorOccurred -> old.copy(isPlaybackLoading = false, errorMessage = event.message)
            // Only the message is cleared; the loading flag keeps its value.
            PlaybackEvent.ErrorCleared -> old.copy(errorMessage = null)
            // Queue, play mode and event counters survive a reset.
            PlaybackEvent.ResetAll -> old.copy(
                content = null,
                whiteNoise = WhiteNoisePlaybackState(),
                presetMixId = null,
                presetMixTitle = null,
                presetMixCoverUrl = null,
                presetMixTargetType = null,
                presetMixSoundIds = emptyList(),
                presetMixRecipe = emptyList(),
                isPlaybackLoading = false,
                errorMessage = null
            )
        }
    }

    companion object {
        /**
         * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
         */
        private const val DEFAULT_MIX_MS = 30 * 60 * 1000L
    }
}

// Positive, distinct sound ids in ascending order, at most three.
private fun List<Long>.toMixSoundSignature(): List<Long> {
    // For example, [5, 0, 3, 5, 9, 2] is filtered to [5, 3, 5, 9, 2], deduplicated to [5, 3, 9,
    // 2], sorted to [2, 3, 5, 9] and cut to [2, 3, 5]. Sorting comes before take, so the three
    // smallest ids are kept.
    return asSequence()
        .filter { it > 0L }
        .distinct()
        .sorted()
        .take(3)
        .toList()
}
