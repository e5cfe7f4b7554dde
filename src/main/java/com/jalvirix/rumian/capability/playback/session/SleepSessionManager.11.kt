package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.data.repository.content.ContentMentorRepository
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SleepSessionManager @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val audioDao: AudioDao,
    private val contentMentorRepository: ContentMentorRepository,
    private val playbackResourceRepository: PlaybackResourceRepository,
    private val contentBackgroundSoundPreparer: ContentBackgroundSoundPreparer
) {
    private suspend fun resolveMeditationOrStoryAudio(
        request: SleepLaunchRequest,
        type: ContentType
    ): AudioEntity? {
        val contentId = request.recommendContentId ?: return null
        // For target type 4 the content id is used only as an audio id, with no content lookup or
        // refresh.
        return if (request.recommendTargetType == 4) {
            audioDao.getByIdOnce(contentId)
        } else {
            // Look up by content first, then by audio id, and finally refresh the content's
            // default audios from the repository before trying the content lookup again.
            val contentType = type.toDbAudioContentType()
            audioDao.getFirstEnabledByContentOnce(contentType, contentId)
                ?: audioDao.getByIdOnce(contentId)
                ?: run {
                    // Runs only after both the content lookup and the audio-id lookup miss.
                    // Afterwards only the content lookup is retried, so this can still return
                    // null.
                    contentMentorRepository.refreshDefaultAudios(contentType, contentId)
                    audioDao.getFirstEnabledByContentOnce(contentType, contentId)
                }
        }
    }

    private suspend fun playAudioTargetFallback(request: SleepLaunchRequest) {
        val audioId = request.recommendContentId ?: return
        // When there is no local row, playback goes ahead as STORY using only the request's title,
        // subtitle and cover.
        val audio = audioDao.getByIdOnce(audioId) ?: run {
            playDirectAudioTargetWithoutLocalMeta(request, audioId)
            return
        }
        // A stored content type that cannot be mapped plays as STORY.
        val contentType = audio.contentType.toContentTypeOrNull() ?: ContentType.STORY
        val displayRequest = resolveContentDisplayRequest(request, contentType, audio)
        syncCurrentRequestMediaMetaIfSameTarget(request, displayRequest)
        // A resolve failure is swallowed and nothing plays. Background sound is left unprepared,
        // but the metadata sync above has already run.
        val resolvedResource = runCatching {
            playbackResourceRepository.resolveAudio(audio.id)
        }.getOrNull() ?: return
        contentBackgroundSoundPreparer.prepare(
            backgroundSoundId = resolvedResource.info.bgmSoundId,
            backgroundSoundVolume = resolvedResource.info.bgmVolume
        )
        playbackManager.playContent(
            type = contentType,
            id = audio.id,
            dataSource = resolvedResource.uri,
            title = displayRequest.title,
            subtitle = displayRequest.subtitle ?: audio.title,
            cover = displayRequest.cover,
            coverResourceId = displayRequest.coverResourceId,
            coverVersion = displayRequest.coverVersion,
            startPositionMs = 0L
        )
    }

    private suspend fun playDirectAudioTargetWithoutLocalMeta(
        request: SleepLaunchRequest,
        audioId: Long
    ) {
        val resolvedResource = runCatching {
            playbackResourceRepository.resolveAudio(audioId)
        }.getOrNull() ?: return
        contentBackgroundSoundPreparer.prepare(
            backgroundSoundId = resolvedResource.info.bgmSoundId,
            backgroundSoundVolume = resolvedResource.info.bgmVolume
        )
        playbackManager.playContent(
            type = ContentType.STORY,
            id = audioId,
            dataSource = resolvedResource.uri,
            title = request.title.trimOrNull() ?: "助眠音频",
            subtitle = request.subtitle.trimOrNull(),
            cover = resolveDisplayCoverUrl(
                rawCover = request.cover,
                resourceType = request.coverResourceType,
                resourceId = request.coverResourceId,
                version = request.coverVersion
            ) ?: request.cover,
            coverResourceId = request.coverResourceId,
            coverVersion = request.coverVersion,
            startPositionMs = 0L
        )
    }

}
