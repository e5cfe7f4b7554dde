package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class SleepSessionManager @Inject constructor(
    private val contentCollectionDao: ContentCollectionDao,
    private val mediaCacheManager: MediaCacheManager
) {
    private val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)

    private suspend fun resolveContentDisplayRequest(
        request: SleepLaunchRequest,
        type: ContentType,
        audio: AudioEntity? = null
    ): SleepLaunchRequest {
        // A passed-in audio wins over lookup; if neither yields audio, the request is returned
        // unchanged.
        val resolvedAudio = audio ?: resolveMeditationOrStoryAudio(request, type) ?: return request

        // Looks up by id and type first, then falls back to id alone.
        val content = contentCollectionDao.getByIdAndType(
            resolvedAudio.contentId,
            type.toDbAudioContentType()
        ) ?: contentCollectionDao.getById(resolvedAudio.contentId)

        // Values already on the request take precedence over stored content throughout.
        val rawCover = request.cover.trimOrNull()
            ?: content?.image.trimOrNull()

        val resourceId = request.coverResourceId ?: content?.id ?: resolvedAudio.contentId
        // Non-positive ids are dropped to null wherever resourceId is passed on.
        val resourceVersion = request.coverVersion ?: content?.version ?: 0
        // A known cover with a valid id is always resolved as a content cover.
        val resourceType = when {
            !rawCover.isNullOrBlank() && resourceId > 0L -> "content_cover"
            else -> request.coverResourceType
        }
        // When no display URL can be resolved, the raw cover is kept.
        val finalCover = resolveDisplayCoverUrl(
            rawCover = rawCover,
            resourceType = resourceType,
            resourceId = resourceId.takeIf { it > 0L },
            version = resourceVersion
        ) ?: rawCover

        val finalTitle = request.title.trimOrNull()
            ?: content?.name.trimOrNull()
            ?: resolvedAudio.title.trimOrNull()
            ?: type.defaultTitle()

        // Joins the mentor name and the audio title that are present, e.g. mentor "A" and title
        // "B" give "A · B".
        val finalSubtitle = request.subtitle.trimOrNull()
            ?: listOfNotNull(
                resolvedAudio.mentorName.trimOrNull(),
                resolvedAudio.title.trimOrNull()
            ).joinToString(" · ").trimOrNull()

        return request.copy(
            recommendTargetType = type.toTargetType(),
            recommendContentId = resolvedAudio.id,
            assistantKind = type.toAssistantKind(),
            title = finalTitle,
            subtitle = finalSubtitle,
            cover = finalCover,
            coverResourceType = resourceType,
            coverResourceId = resourceId.takeIf { it > 0L },
            coverVersion = resourceVersion
        )
    }

    private suspend fun normalizeMixDisplayRequest(
        request: SleepLaunchRequest
    ): SleepLaunchRequest {
        val currentRequest = request
        val contentId = currentRequest.recommendContentId ?: return request
        // Any target type other than 5, including null, becomes 1.
        val targetType = if (currentRequest.recommendTargetType == 5) 5 else 1
        val rawCover = currentRequest.cover.trimOrNull()
        // A combination cover type is derived only for target type 1 with a non-blank cover. Type
        // 5 gets none unless the request supplies one.
        val resourceType = currentRequest.coverResourceType ?: rawCover
            ?.takeIf { it.isNotBlank() && targetType == 1 }
            ?.let { "combination_cover" }
        // Falls back to the content id, so a cover lookup can still run without an explicit
        // resource id.
        val resourceId = currentRequest.coverResourceId ?: contentId
        val resourceVersion = currentRequest.coverVersion ?: 0
        val finalCover = resolveDisplayCoverUrl(
            rawCover = rawCover,
            resourceType = resourceType,
            resourceId = resourceId.takeIf { it > 0L },
            version = resourceVersion
        ) ?: rawCover

        return currentRequest.copy(
            recommendTargetType = targetType,
            recommendContentId = contentId,
            assistantKind = SleepAssistantContentKind.Mix,
            title = currentRequest.title.trimOrNull()
                ?: if (targetType == 5) "我的组合" else "助眠组合",
            subtitle = currentRequest.subtitle.trimOrNull() ?: "当前正在播放",
            cover = finalCover,
            coverResourceType = resourceType,
            coverResourceId = resourceId.takeIf { it > 0L },
            coverVersion = resourceVersion
        )
    }

    /**
     * Writes only when the current request still targets the same content id and target type as
     * either the original or the resolved request, so a newer selection is left alone. Null fields
     * in the resolved request keep the current values.
     */
    private fun syncCurrentRequestMediaMetaIfSameTarget(
        originalRequest: SleepLaunchRequest,
        resolvedRequest: SleepLaunchRequest
    ) {
        val current = _currentRequest.value ?: return
        val sameOriginalTarget = current.recommendContentId == originalRequest.recommendContentId &&
            current.recommendTargetType == originalRequest.recommendTargetType
        val sameResolvedTarget = current.recommendContentId == resolvedRequest.recommendContentId &&
            current.recommendTargetType == resolvedRequest.recommendTargetType
        if (!sameOriginalTarget && !sameResolvedTarget) return

        _currentRequest.value = current.copy(
            assistantKind = resolvedRequest.assistantKind ?: current.assistantKind,
            recommendTargetType = resolvedRequest.recommendTargetType ?: current.recommendTargetType,
            recommendContentId = resolvedRequest.recommendContentId ?: current.recommendContentId,
            title = resolvedRequest.title ?: current.title,
            subtitle = resolvedRequest.subtitle ?: current.subtitle,
            cover = resolvedRequest.cover ?: current.cover,
            coverResourceType = resolvedRequest.coverResourceType ?: current.coverResourceType,
            coverResourceId = resolvedRequest.coverResourceId ?: current.coverResourceId,
            coverVersion = resolvedRequest.coverVersion ?: current.coverVersion,
            audioUrl = resolvedRequest.audioUrl ?: current.audioUrl
        )
    }

    /**
     * Order matters: a raw cover that can load directly is returned before any cache lookup, and a
     * missing type or non-positive id skips the cache too. Exceptions and null results from the
     * cache fall back to the trimmed raw cover.
     */
    private suspend fun resolveDisplayCoverUrl(
        rawCover: String?,
        resourceType: String?,
        resourceId: Long?,
        version: Int?
    ): String? {
        val fallbackCover = rawCover.trimOrNull()
        if (fallbackCover != null && isDirectlyLoadableImageUri(fallbackCover)) {
            return fallbackCover
        }
        if (resourceType.isNullOrBlank() || resourceId == null || resourceId <= 0L) {
            return fallbackCover
        }
        return runCatching {
            mediaCacheManager.resolveImageUri(
                ImageResourceRef(
                    resourceType = resourceType,
                    resourceId = resourceId,
                    version = version ?: 0,
                    sourceUrl = fallbackCover
                )
            )?.toString()
        }.getOrNull() ?: fallbackCover
    }

}
