/*
 * Picks and starts the looping background white-noise sound for content playback. It reads the
 * enabled background sounds, syncs and reloads the local sound table when entries are missing,
 * then picks a sound the current session may play. It hands the resolved stream to
 * AudioPlaybackManager and returns the chosen id. Each failed step clears the background
 * selection, stops all white noise and returns null.
 */
package com.jalvirix.rumian.capability.playback.usecase

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.UserSession
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository
import com.jalvirix.rumian.data.repository.content.SoundSyncRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class ContentBackgroundSoundPreparer @Inject constructor(
    private val playback: AudioPlaybackManager,
    private val soundDao: SoundDao,
    private val sleepBackgroundSoundRepository: SleepBackgroundSoundRepository,
    private val soundSyncRepository: SoundSyncRepository,
    private val playbackResourceRepository: PlaybackResourceRepository,
    private val userSessionManager: UserSessionManager,
) {
    /**
     * A configured id only counts when positive. Then only that id may be chosen and the selection
     * is not remembered. Otherwise the remembered preferred id is tried first.
     */
    suspend fun prepare(
        configuredSoundId: Int?,
        configuredVolume: Int? = null,
    ): Long? {
        val forcedSoundId = configuredSoundId?.takeIf { it > 0 }?.toLong()
        val usePreferredDefault = forcedSoundId == null

        val preferredId = if (usePreferredDefault) {
            playback.getPreferredBackgroundWhiteNoiseId()?.takeIf { it > 0L }
        } else {
            null
        }

        // A failing repository call is treated like an empty list, so playback is stopped instead
        // of the exception propagating.
        val sounds = runCatching { sleepBackgroundSoundRepository.listEnabled() }.getOrDefault(emptyList())
        if (sounds.isEmpty()) {
            playback.setBackgroundWhiteNoise(null, rememberBackgroundSelection = false)
            playback.stopAllWhiteNoise(150L)
            return null
        }

        // Non-positive and duplicate ids are dropped before the database lookup.
        val soundIds = sounds.map { it.soundId }.filter { it > 0 }.distinct()
        if (soundIds.isEmpty()) {
            playback.setBackgroundWhiteNoise(null, rememberBackgroundSelection = false)
            playback.stopAllWhiteNoise(150L)
            return null
        }

        var soundMap = soundDao.getByIdsOnce(soundIds).associateBy { it.id }
        // Some sounds are missing locally: sync them, then reload.
        if (soundIds.any { it !in soundMap }) {
            // A failed sync is ignored. The reload still runs and unresolved ids simply stay
            // absent from the map.
            runCatching { soundSyncRepository.syncSound() }
            soundMap = soundDao.getByIdsOnce(soundIds).associateBy { it.id }
        }

        val session = userSessionManager.sessionFlow.first()
        val soundCandidates = soundIds.map { it.toLong() }.toSet()
        // A forced id that is not enabled or not playable yields null, with no fallback. In
        // default mode an unusable preferred id falls back to the first playable sound in
        // repository order.
        val selectedSoundId = when {
            forcedSoundId != null -> forcedSoundId.takeIf { it in soundCandidates && soundMap.playableSound(session, it) != null }
            else -> preferredId?.takeIf { it in soundCandidates && soundMap.playableSound(session, it) != null }
                ?: sounds.asSequence()
                    .map { it.soundId.toLong() }
                    .firstOrNull { soundMap.playableSound(session, it) != null }
        }

        if (selectedSoundId == null) {
            playback.setBackgroundWhiteNoise(null, rememberBackgroundSelection = false)
            playback.stopAllWhiteNoise(150L)
            return null
        }

        val soundEntity = soundMap.playableSound(session, selectedSoundId)
            ?: return null.also {
                playback.setBackgroundWhiteNoise(null, rememberBackgroundSelection = false)
                playback.stopAllWhiteNoise(150L)
            }

        // If the chosen sound is already the background track, it is not restarted. Default mode
        // still records it as the remembered selection.
        val alreadyPlaying = playback.state.value.whiteNoises.any {
            it.isBackground && it.soundId == selectedSoundId
        }
        if (alreadyPlaying) {
            if (usePreferredDefault) {
                playback.setBackgroundWhiteNoise(selectedSoundId, rememberBackgroundSelection = true)
            }
            return selectedSoundId
        }

        val resolvedResource = runCatching {
            playbackResourceRepository.resolveSound(soundEntity.id)
        }.getOrNull()
        // Preview or trial streams are not accepted as background sound; the code stops instead.
        if (resolvedResource == null || resolvedResource.info.isPreviewPlayback()) {
            playback.setBackgroundWhiteNoise(null, rememberBackgroundSelection = false)
            playback.stopAllWhiteNoise(150L)
            return null
        }

        // The volume is clamped to 0..100 and then scaled: 80 gives 0.8, 150 gives 1.0, and null
        // gives 0.55.
        val volume = configuredVolume?.coerceIn(0, 100)?.div(100f) ?: DEFAULT_VOLUME
        playback.stopAllWhiteNoise(120L)
        playback.playWhiteNoise(
            soundId = soundEntity.id.toLong(),
            uri = resolvedResource.uri,
            title = soundEntity.name,
            volume = volume,
            fadeInMs = 300L,
            setAsBackground = true,
            iconCode = soundEntity.iconCode,
            colorHex = soundEntity.color,
            allowLoop = true,
            false,
            previewDurationSec = null,
            rememberBackgroundSelection = usePreferredDefault,
        )
        return selectedSoundId
    }

    private fun Map<Int, SoundEntity>.playableSound(
        session: UserSession,
        soundId: Long,
    ): SoundEntity? {
        val sound = this[soundId.toInt()] ?: return null
        // The id comparison rejects a Long that wraps on toInt, for example 4294967301 becomes 5,
        // so it cannot match entry 5.
        if (sound.id.toLong() != soundId || sound.isEnabled != 1) return null
        // Any access type other than 0 requires a VIP session.
        if (sound.accessType != 0 && !session.isVip) return null
        return sound
    }

    /**
     * Comparison ignores case and surrounding spaces. When VIP is required with positive
     * trialSeconds, it counts as preview unless playType is "full". For example, requiresVip true,
     * trialSeconds 30 and playType " FULL" is not a preview.
     */
    private fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
        val normalizedPlayType = playType?.trim()?.lowercase()
        val normalizedGrantedBy = grantedBy?.trim()?.lowercase()
        return normalizedPlayType == "preview" ||
            normalizedGrantedBy == "preview" ||
            ((requiresVip == true && (trialSeconds ?: 0) > 0) && normalizedPlayType != "full")
    }

    companion object {
        private const val DEFAULT_VOLUME = 0.55f
    }
}
