/*
 * Starts playback of a meditation or story audio item by its id. It loads the stored audio row and
 * resolves the playable resource and its play info. From these it derives preview mode, preview
 * length and total duration. It then looks up the owning content by type for a title and cover,
 * and prepares background sound. Only after those steps does it hand everything to the playback
 * manager.
 */
package com.jalvirix.rumian.capability.playback.launcher

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [ContentPlaybackLauncher] 的实际实现。
 *
 * 冥想 / 故事的播放流程：
 *   - 从 DB 读取音频实体 → 解析可播放资源 → 加载所属内容与封面 → 准备背景音 → 最后交给 [AudioPlaybackManager.playContent]。
 */
@Singleton
class ContentPlaybackLauncherImpl @Inject constructor(
    private val playback: AudioPlaybackManager,
    private val audioDao: AudioDao,
    private val mediaCacheManager: MediaCacheManager,
    private val playbackResourceRepository: PlaybackResourceRepository,
    private val contentCollectionRepository: ContentCollectionRepository,
    private val contentBackgroundSoundPreparer: ContentBackgroundSoundPreparer,
) : ContentPlaybackLauncher {

    override suspend fun launch(contentType: ContentType, audioId: Long) {
        // Zero or negative ids fail with IllegalArgumentException before any lookup runs.
        require(audioId > 0) { MSG_INVALID_ID }

        // A missing audio row aborts the launch with IllegalStateException carrying the not-found
        // message.
        val audioEntity = audioDao.getByIdOnce(audioId)
            ?: error(MSG_AUDIO_NOT_FOUND)

        val resourcePayload = playbackResourceRepository.resolveAudio(audioId)
        val playbackInfo = resourcePayload.info
        val isPreviewMode = isPreviewPlayback(playbackInfo)
        // Preview length keeps positive trial values within 1..300. For example, 600 becomes 300
        // and 45 stays 45, while null or 0 falls back to 30.
        val previewDurationSec = playbackInfo.trialSeconds
            ?.takeIf { it > 0 }
            ?.coerceIn(1, MAX_PREVIEW_SECONDS)
            ?: DEFAULT_PREVIEW_SECONDS
        // Total duration is taken from the first positive value among the play info total, the
        // stored entity duration and the play info duration. If none is positive it stays null, so
        // no millisecond value is passed on; 120 s becomes 120000 ms.
        val totalDurationSec = playbackInfo.totalDurationSec?.takeIf { it > 0 }
            ?: audioEntity.duration?.takeIf { it > 0 }
            ?: (playbackInfo.durationSec?.takeIf { it > 0 })
        val totalDurationMs = totalDurationSec?.times(1000L)

        val contentId = audioEntity.contentId
        val content = when (contentType) {
            ContentType.MEDITATION -> contentCollectionRepository.getMeditationById(contentId)
            ContentType.STORY -> contentCollectionRepository.getStoryById(contentId)
        }

        // A missing content record or a blank name falls back to a fixed label chosen by content
        // type.
        val title = content?.name?.trim().orEmpty().ifBlank {
            when (contentType) {
                ContentType.MEDITATION -> "冥想"
                ContentType.STORY -> "故事"
            }
        }

        val imageRaw = content?.image?.trim()?.takeIf { it.isNotBlank() }
        // Without content, the raw image string, possibly null, is passed through unchanged. With
        // content, a cache-resolved URI is preferred, and the raw string is used when resolution
        // returns null.
        val coverImageUri = if (content == null || imageRaw == null) {
            imageRaw
        } else {
            val imageRef = ImageResourceRef(
                resourceType = "content_cover",
                resourceId = content.id,
                version = content.version ?: 0,
                rawForLegacy = imageRaw,
            )
            val resolvedUri = mediaCacheManager.resolveImageUri(imageRef)
            resolvedUri?.toString() ?: imageRaw
        }

        // Background sound is prepared before the playback call, using the backend's configured
        // sound id and volume.
        contentBackgroundSoundPreparer.prepare(
            configuredSoundId = playbackInfo.bgmSoundId,
            configuredVolume = playbackInfo.bgmVolume,
        )

        val mentorName = audioEntity.mentorName?.trim()?.takeIf { it.isNotBlank() }
        val segmentTitle = audioEntity.title?.trim()?.takeIf { it.isNotBlank() }
        // Blank parts are dropped before joining. For example, mentor "A" and title "B" give "A ·
        // B", one part gives just that part, and none gives an empty subtitle.
        val playlistSubtitle = listOfNotNull(mentorName, segmentTitle).joinToString(" · ")

        playback.playContent(
            type = contentType,
            id = audioId,
            uri = resourcePayload.uri,
            title = title,
            subtitle = playlistSubtitle,
            coverUrl = coverImageUri,
            coverResourceId = content?.id,
            coverVersion = content?.version ?: 0,
            null,
            totalDurationMs = totalDurationMs,
            isPreview = isPreviewMode,
            previewDurationSec = if (isPreviewMode) previewDurationSec else null,
        )
    }

    /**
     * 判定当前通过后端返回的播放信息是否为“试听播放”。
     * 这里优先看后端显式标记（playType / grantedBy），同时兼容 requiresVip + trialSeconds 的兜底。
     */
    private fun isPreviewPlayback(info: ResourcePlayInfoDto): Boolean {
        val playType = info.playType?.trim()?.lowercase()
        val grantedBy = info.grantedBy?.trim()?.lowercase()
        // Both markers are compared after trimming and lowercasing, so " Preview " also counts.
        if (playType == "preview" || grantedBy == "preview") return true

        val requiresVip = info.requiresVip == true
        val trialSeconds = info.trialSeconds ?: 0
        // As a fallback, VIP-only content with a positive trial length is treated as a preview
        // unless playType is explicitly "full".
        return requiresVip && trialSeconds > 0 && playType != "full"
    }

    companion object {
        /** 后端未返回有效试听时长时的兜底（秒）。 */
        private const val DEFAULT_PREVIEW_SECONDS = 30

        /** 试听时长上限（秒）。 */
        private const val MAX_PREVIEW_SECONDS = 300

        /** 音频实体缺失时的错误文案。 */
        private const val MSG_AUDIO_NOT_FOUND = "音频不存在"

        /** 调用非法 ID 时的错误文案。 */
        private const val MSG_INVALID_ID = "内容不存在"
    }
}
