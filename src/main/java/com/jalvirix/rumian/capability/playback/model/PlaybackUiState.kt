/*
 * Holds one immutable snapshot of playback state for white-noise mixes and single meditation or
 * story items, along with the queue, the mix timer and event counters, and derives what
 * notifications and screens show from it. Most derived values first ask whether white noise is
 * primary, meaning non-background tracks exist or, when no content is active, any tracks exist.
 * When white noise is primary it supplies the title, cover and route; otherwise active content
 * does. Previous and next availability depends on playMode, since repeat and shuffle wrap around
 * the queue while other modes stop at its ends.
 */
package com.jalvirix.rumian.capability.playback.model

import android.net.Uri

/**
 * Both timer fields default to 30 minutes, which is 30 * 60 * 1000 = 1,800,000 ms.
 */
data class PlaybackUiState(
    val whiteNoises: List<WhiteNoiseTrack> = emptyList(),
    val mixPlayTotalMs: Long = 30 * 60 * 1000L,
    val mixPlayRemainingMs: Long = 30 * 60 * 1000L,
    val mixPlayEnabled: Boolean = false,
    val presetMixId: Long? = null,
    val presetMixTitle: String? = null,
    val presetMixCoverUrl: String? = null,
    val presetMixTargetType: Int? = null,
    val presetMixSoundIds: List<Long> = emptyList(),
    val presetMixRecipe: List<MixTrackRecipe> = emptyList(),
    val contentType: ContentType? = null,
    val contentId: Long? = null,
    val contentUri: Uri? = null,
    val contentTitle: String? = null,
    val contentSubtitle: String? = null,
    val contentCoverUrl: String? = null,
    val contentCoverResourceId: Long? = null,
    val contentCoverVersion: Int? = null,
    val isContentPlaying: Boolean = false,
    val isContentLoading: Boolean = false,
    val isPlaybackLoading: Boolean = false,
    val contentPositionMs: Long = 0L,
    val contentDurationMs: Long = 0L,
    val isContentPreview: Boolean = false,
    val contentPreviewDurationSec: Int? = null,
    val contentPreviewStartedAtMs: Long? = null,
    val sourcePlaylistId: Long? = null,
    val sourcePlaylistName: String? = null,
    val queueItems: List<PlaybackQueueItem> = emptyList(),
    val currentQueueIndex: Int = -1,
    val playMode: PlayMode = PlayMode.SEQUENTIAL,
    val contentCompletedEventId: Long = 0L,
    val mixCompletedEventId: Long = 0L,
    val playbackLaunchEventId: Long = 0L,
    val errorMessage: String? = null
) {
    // Content counts as active only when both type and id are set; a uri or title alone does not
    // make it active.
    val isContentActive: Boolean
        get() = contentType != null && contentId != null

    val isWhiteNoisePlaying: Boolean
        get() = whiteNoises.any { it.isPlaying }

    val isAnyPlaying: Boolean
        get() = isContentPlaying || isWhiteNoisePlaying

    // For example, a single background track plays alongside active content: the list is empty and
    // the content leads. The same track with no content becomes primary.
    private val primaryWhiteNoises: List<WhiteNoiseTrack>
        get() = whiteNoises.filterNot { it.isBackground }.ifEmpty {
            if (isContentActive) emptyList() else whiteNoises
        }

    private val isWhiteNoisePrimary: Boolean
        get() = primaryWhiteNoises.isNotEmpty()

    // A preview also needs a positive duration, so a null or zero duration means no active preview
    // even when isContentPreview is true.
    val isContentPreviewActive: Boolean
        get() = isContentActive && isContentPreview && (contentPreviewDurationSec ?: 0) > 0

    val notificationTitle: String
        get() = when {
            // Branch order matters: a named preset wins, then an unnamed multi-track free mix gets
            // a generic label, and anything else falls through to joined track titles.
            isWhiteNoisePrimary && presetMixId != null && !presetMixTitle.isNullOrBlank() -> presetMixTitle
            isWhiteNoisePrimary && presetMixId == null && primaryWhiteNoises.size > 1 -> "白噪音"
            // Reached for a preset with a blank title or for a single free track. Titles of
            // playing tracks are preferred, then all primary titles, capped at three.
            isWhiteNoisePrimary -> primaryWhiteNoises
                .filter { it.isPlaying }
                .mapNotNull { it.title?.takeIf(String::isNotBlank) }
                .ifEmpty {
                    primaryWhiteNoises.mapNotNull { it.title?.takeIf(String::isNotBlank) }
                }
                .take(3)
                .joinToString(" · ")
                .ifBlank { if (presetMixId != null) "白噪音混音" else "白噪音" }
            isContentActive -> contentTitle?.takeIf { it.isNotBlank() } ?: "DeepSleep"
            else -> "DeepSleep"
        }

    val notificationSubtitle: String?
        get() = when {
            isWhiteNoisePrimary && presetMixId != null -> "白噪音混音"
            isWhiteNoisePrimary -> if (primaryWhiteNoises.any { it.isPlaying }) "白噪音播放中" else "白噪音"
            isContentActive && isContentPreview -> {
                // A missing duration falls back to 30 seconds, and anything below 1 is raised to
                // 1.
                val seconds = (contentPreviewDurationSec ?: 30).coerceAtLeast(1)
                "${seconds}秒试听中"
            }
            // A blank subtitle falls back to a per-type label. The null branch cannot be reached
            // here because isContentActive requires a type.
            isContentActive -> contentSubtitle?.takeIf { it.isNotBlank() } ?: when (contentType) {
                ContentType.MEDITATION -> "冥想播放中"
                ContentType.STORY -> "故事播放中"
                null -> null
            }
            else -> null
        }

    val notificationCoverUrl: String?
        get() = when {
            // notificationCoverUrl and artworkUrl follow identical rules; a free mix or an idle
            // state yields no cover.
            isWhiteNoisePrimary && presetMixId != null -> presetMixCoverUrl
            isContentActive && !isWhiteNoisePrimary -> contentCoverUrl
            else -> null
        }

    val artworkUrl: String?
        get() = when {
            isWhiteNoisePrimary && presetMixId != null -> presetMixCoverUrl
            isContentActive && !isWhiteNoisePrimary -> contentCoverUrl
            else -> null
        }

    val displayTitle: String
        get() = notificationTitle.trim().ifBlank { "白噪音" }

    // When the subtitle is null or blank, active content repeats the title; otherwise up to three
    // trimmed titles are taken from all tracks, background ones included.
    val displaySubtitle: String
        get() = notificationSubtitle?.trim()?.takeIf { it.isNotBlank() }
            ?: if (isContentActive) {
                displayTitle
            } else {
                whiteNoises.mapNotNull { it.title?.trim()?.takeIf(String::isNotBlank) }
                    .take(3)
                    .joinToString(" · ")
                    .ifBlank { "助眠播放中" }
            }

    val displayCoverUrl: String?
        get() = when {
            isWhiteNoisePrimary && presetMixId != null -> presetMixCoverUrl?.trim()?.takeIf { it.isNotBlank() }
            isContentActive && !isWhiteNoisePrimary -> contentCoverUrl?.trim()?.takeIf { it.isNotBlank() }
            else -> null
        }

    val displayRouteType: String
        get() = when {
            isContentActive && !isWhiteNoisePrimary && contentType == ContentType.MEDITATION -> "meditation"
            isContentActive && !isWhiteNoisePrimary && contentType == ContentType.STORY -> "story"
            // Target type 5 routes to "user_mix" and any other preset to "mix"; content routes
            // apply only when white noise is not primary.
            isWhiteNoisePrimary && presetMixId != null && presetMixTargetType == 5 -> "user_mix"
            isWhiteNoisePrimary && presetMixId != null -> "mix"
            isWhiteNoisePrimary -> "free_mix"
            else -> "mix"
        }

    val displayRouteId: Long
        get() = when {
            // A missing content or preset id becomes 0L, so a free mix also routes with id 0.
            isContentActive && !isWhiteNoisePrimary -> contentId ?: 0L
            isWhiteNoisePrimary -> presetMixId ?: 0L
            else -> 0L
        }

    val hasQueue: Boolean
        get() = queueItems.isNotEmpty()

    // In wrapping modes any queue of two or more items has a previous item; other modes need an
    // index past the first.
    val hasPrevious: Boolean
        get() = hasQueue && when (playMode) {
            PlayMode.LIST_REPEAT, PlayMode.SHUFFLE -> queueItems.size > 1
            else -> currentQueueIndex > 0
        }

    val hasNext: Boolean
        get() = hasQueue && when (playMode) {
            // Because `until lastIndex` excludes the last index, both -1 and the final position
            // give false; for a queue of size 3, only indices 0 and 1 return true.
            PlayMode.LIST_REPEAT, PlayMode.SHUFFLE -> queueItems.size > 1
            else -> currentQueueIndex in 0 until queueItems.lastIndex
        }
}
