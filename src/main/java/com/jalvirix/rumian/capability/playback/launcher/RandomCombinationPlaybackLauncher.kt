/*
 * Replaces the white-noise sounds now playing with a given list. Every sound is resolved to a URI
 * through the repository and checked before anything changes. Only once all of them pass are the
 * current sounds faded out and the preset mix metadata cleared. Each new sound then starts looping
 * at a fixed volume with a staggered fade-in, and the ids are returned in input order.
 */
package com.jalvirix.rumian.capability.playback.launcher

import android.net.Uri
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RandomCombinationPlaybackLauncher @Inject constructor(
    private val playbackResourceRepository: PlaybackResourceRepository,
    private val playbackManager: AudioPlaybackManager
) {
    private companion object {
        private const val DEFAULT_VOLUME = 0.60f
        private const val BASE_FADE_IN_MS = 260L
        private const val FADE_IN_STEP_MS = 70L
        private const val REPLACE_FADE_OUT_MS = 220L
    }

    suspend fun replaceCombination(sounds: List<SoundEntity>): List<Long> {
        require(sounds.isNotEmpty()) { "暂无可随机播放的声音" }

        // `map` is eager, so every sound is resolved first. A disabled sound or a preview-only
        // resource throws here and leaves current playback untouched.
        val resolved = sounds.map { sound ->
            require(sound.isEnabled == 1) { "声音资源暂不可用" }
            val resolvedResource = playbackResourceRepository.resolveSound(sound.id)
            check(!isPreviewPlayback(resolvedResource.info)) { "随机组合中包含需要 VIP 权限的声音" }
            ResolvedRandomSound(sound = sound, uri = resolvedResource.uri)
        }

        playbackManager.stopAllWhiteNoise(fadeOutMs = REPLACE_FADE_OUT_MS)
        playbackManager.clearPresetMixMeta()

        // Fade-in grows by index, so sounds enter one after another. For example, the first fades
        // in over 260 ms, the second over 330 ms and the third over 400 ms.
        resolved.forEachIndexed { index, item ->
            playbackManager.playWhiteNoise(
                soundId = item.sound.id.toLong(),
                uri = item.uri,
                title = item.sound.name,
                volume = DEFAULT_VOLUME,
                fadeInMs = BASE_FADE_IN_MS + (index * FADE_IN_STEP_MS),
                iconCode = item.sound.iconCode,
                colorHex = item.sound.color,
                allowLoop = true,
                isPreview = false,
                previewDurationSec = null
            )
        }
        return resolved.map { it.sound.id.toLong() }
    }

    private data class ResolvedRandomSound(
        val sound: SoundEntity,
        val uri: Uri
    )

    /**
     * `playType` and `grantedBy` are compared trimmed and lowercased, with null treated as empty.
     * For example, `requiresVip` true, `trialSeconds` 30 and `playType` null counts as preview,
     * while `playType` "full" would not.
     */
    private fun isPreviewPlayback(info: ResourcePlayInfoDto): Boolean {
        val playType = info.playType?.trim()?.lowercase().orEmpty()
        val grantedBy = info.grantedBy?.trim()?.lowercase().orEmpty()
        return playType == "preview" ||
            grantedBy == "preview" ||
            (info.requiresVip == true && (info.trialSeconds ?: 0) > 0 && playType != "full")
    }
}
