package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SleepSessionManager @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val soundDao: SoundDao,
    private val playbackResourceRepository: PlaybackResourceRepository,
    private val contentBackgroundSoundPreparer: ContentBackgroundSoundPreparer
) {
    private suspend fun startPlaybackOnly(request: SleepLaunchRequest) {
        // A type outside 1–6 matches no branch and plays nothing.
        when (request.resolvedTargetType()) {
            1 -> playCombinationMix(request)
            5 -> playUserCombinationMix(request)
            6 -> {
                // Fall back to a single white noise when no persisted mix could be played
                if (!playPersistedMixSnapshot(request, preservePresetMeta = false)) {
                    playSingleWhiteNoise(request)
                }
            }
            2 -> playMeditationOrStoryAudio(request, ContentType.MEDITATION)
            3 -> playMeditationOrStoryAudio(request, ContentType.STORY)
            4 -> playAudioTargetFallback(request)
            null -> {
                // With no resolved target type, only the white-noise assistant kind plays
                // anything, and the persisted mix is tried first because the `&&` short-circuits.
                // Other kinds play nothing.
                if (request.assistantKind == SleepAssistantContentKind.WhiteNoise &&
                    !playPersistedMixSnapshot(request, preservePresetMeta = false)
                ) {
                    playSingleWhiteNoise(request)
                }
            }
        }
    }

    private suspend fun playSingleWhiteNoise(request: SleepLaunchRequest) {
        // A missing or non-numeric recommended id plays nothing.
        val soundId = request.recommendContentId?.toIntOrNull() ?: return
        val sound = soundDao.getByIdsOnce(listOf(soundId)).firstOrNull() ?: return
        // Only a value of exactly 1 counts as enabled.
        if (sound.isEnabled != 1) return
        // A resolution failure is swallowed and ends the launch silently, with no playback and no
        // error.
        val resolved = runCatching { playbackResourceRepository.resolveSound(sound.id) }.getOrNull() ?: return
        playbackManager.playWhiteNoise(
            soundId = sound.id.toLong(),
            uri = resolved.uri,
            name = request.title ?: sound.name,
            volume = 1.0f,
            duration = 600L,
            isMix = false,
            iconName = sound.iconCode,
            color = sound.color,
            isUserContent = !resolved.info.isPreviewPlayback,
            isPreview = resolved.info.isPreviewPlayback,
            previewDurationSeconds = resolved.info.previewSecondsOrNull()
        )
    }

    private suspend fun playMeditationOrStoryAudio(request: SleepLaunchRequest, type: ContentType) {
        val audio = resolveMeditationOrStoryAudio(request, type) ?: return
        val displayRequest = resolveContentDisplayRequest(request, type, audio)
        // Metadata is synced before the audio is resolved, so it stays updated even if resolution
        // below fails and nothing plays.
        syncCurrentRequestMediaMetaIfSameTarget(request, displayRequest)
        val resolved = runCatching { playbackResourceRepository.resolveAudio(audio.id.toLong()) }.getOrNull() ?: return
        // The background sound is prepared before the content starts.
        contentBackgroundSoundPreparer.prepare(
            soundId = resolved.info.bgmSoundId,
            defaultVolume = resolved.info.bgmVolume
        )
        playbackManager.playContent(
            contentType = type,
            audioId = audio.id.toLong(),
            uri = resolved.uri,
            title = displayRequest.title,
            subtitle = displayRequest.subtitle ?: audio.title,
            cover = displayRequest.cover,
            coverResourceId = displayRequest.coverResourceId,
            coverVersion = displayRequest.coverVersion,
            initialOffsetMs = 0L
        )
    }

}
