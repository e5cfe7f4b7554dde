/*
 * Opens a meditation or story audio for playback: it checks the id, loads the stored entity,
 * resolves a playable resource, works out the preview limit, duration, title and cover, then
 * prepares background sound and starts playback. A missing entity or a failed resolution ends
 * early with an unavailable or error effect and nothing plays. Entering the content that state
 * already shows does nothing.
 */
package com.jalvirix.rumian.feature.player

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PlayerViewModel.enterContentInternal(
    audioId: Long,
    contentType: ContentType,
) {
    if (audioId <= 0L) {
        emitContentUnavailable()
        return
    }
    val current = state.value
    // Returning on the same type and id keeps the playback that is already on screen from
    // restarting.
    if (current.contentType == contentType && current.contentId == audioId) return

    val entity = audioDao.getByIdOnce(audioId)
    if (entity == null) {
        emitContentUnavailable()
        return
    }

    val resolved = runCatching { playbackResourceRepository.resolveAudio(audioId) }
    resolved.exceptionOrNull()?.let { error ->
        if (error is CancellationException) throw error
        emitResolvedError(error)
        return
    }
    val resource = resolved.getOrThrow()
    val info = resource.info

    val isTrialPlayback = info.isPreviewPlayback()
    // The trial length defaults to 30 seconds when missing or not positive, then is clamped to
    // 1..300, so 600 becomes 300.
    val trialLimitSeconds = (info.trialSeconds?.takeIf { it > 0 } ?: 30).coerceIn(1, 300)
    val previewLimitSec = if (isTrialPlayback) trialLimitSeconds else null
    // Duration prefers the resource total, then the entity, then the resource duration, and skips
    // values that are not positive, so 90 seconds gives 90000 ms and no usable value gives null.
    val totalDurationMs = (
        info.totalDurationSec?.takeIf { it > 0 }
            ?: entity.duration?.takeIf { it > 0 }
            ?: info.durationSec?.takeIf { it > 0 }
        )?.toLong()?.times(1000L)
    val collection = when (contentType) {
        ContentType.MEDITATION -> contentCollectionRepository.getMeditationById(entity.contentId)
        ContentType.STORY -> contentCollectionRepository.getStoryById(entity.contentId)
    }
    val collectionTitle = collection?.name?.trim().orEmpty().ifBlank {
        when (contentType) {
            ContentType.MEDITATION -> "冥想"
            ContentType.STORY -> "故事"
        }
    }
    val collectionCoverRemote = collection?.image?.trim()?.takeIf { it.isNotBlank() }
    // Falls back to the remote cover when no cached image is available
    val collectionCoverUri = if (collection != null && collectionCoverRemote != null) {
        mediaCacheManager.resolveImageUri(
            ImageResourceRef(
                resourceType = "content_cover",
                resourceId = collection.id,
                version = collection.version ?: 0,
                rawForLegacy = collectionCoverRemote,
            ),
        )?.toString() ?: collectionCoverRemote
    } else {
        collectionCoverRemote
    }

    prepareMeditationBackgroundForContent(
        configuredSoundId = info.bgmSoundId,
        configuredVolume = info.bgmVolume,
    )

    // Clearing the last error lets the error collector show a toast again even when a new failure
    // repeats the previous text.
    lastPlaybackErrorMessage = null
    playback.playContent(
        type = contentType,
        id = audioId,
        uri = resource.uri,
        title = collectionTitle,
        subtitle = listOfNotNull(entity.mentorName?.trim()?.takeIf { it.isNotBlank() }, entity.title?.trim()?.takeIf { it.isNotBlank() })
            .joinToString(" · "),
        coverUrl = collectionCoverUri,
        coverResourceId = collection?.id,
        coverVersion = collection?.version ?: 0,
        totalDurationMs = totalDurationMs,
        isPreview = isTrialPlayback,
        previewDurationSec = previewLimitSec,
    )
}
