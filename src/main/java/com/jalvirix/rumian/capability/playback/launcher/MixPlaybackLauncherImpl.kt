/*
 * Starts playback of a mix of up to three looping sounds, either a preset mix looked up by id or a
 * user-saved mix, and reports whether it plays in full or as a preview. For a preset, a local
 * record whose sounds are all cached with full rights plays without the network. Otherwise the
 * server play info is fetched, and an IOException falls back to replaying the local record from
 * whatever resolveSound can supply. Each path resolves a URI per track, then stops current content
 * and all white noise, records the mix with setPresetMixMeta and starts each track, toggling
 * zero-volume tracks right after they start. The top-level helpers normalize speeds and decide
 * preview status from the server DTOs.
 */
package com.jalvirix.rumian.capability.playback.launcher

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity
import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.CombinationPlayDto
import com.jalvirix.rumian.core.network.dto.CombinationTrackPlayDto
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.data.repository.content.UserCombinationSoundRepository
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import kotlin.math.roundToInt

/**
 * Keeps no mutable state of its own; all playback state lives in the AudioPlaybackManager and the
 * repositories it calls.
 */
@Singleton
class MixPlaybackLauncherImpl @Inject constructor(
    private val playback: AudioPlaybackManager,
    private val combinationDao: CombinationSoundDao,
    private val soundDao: SoundDao,
    private val mediaCacheManager: MediaCacheManager,
    internal val playbackResourceRepository: PlaybackResourceRepository,
    private val userCombinationSoundRepository: UserCombinationSoundRepository,
    private val userSessionManager: UserSessionManager,
    private val api: ApiService
) : MixPlaybackLauncher {

    override suspend fun launchPresetMix(id: Long): MixPlaybackLaunchResult {
        // Fails with IllegalArgumentException for zero or negative ids before any database or
        // network work.
        require(id > 0L) { MSG_INVALID_ID }

        // The local record is tried first. A null from the fast path means some slot is not cached
        // with full rights, and nothing has been stopped yet, so falling through to the network is
        // harmless.
        val localMix = combinationDao.getByIdOnce(id)
        if (localMix != null) {
            tryLaunchPresetMixFromLocalFullAuth(localMix)?.let { return it }
        }

        // Only IOException falls back to offline play. A non-200 response throws
        // ApiBusinessException from requireData and propagates. With no local record, the IO error
        // is wrapped in an IllegalStateException.
        val dto = try {
            api.getCombinationPlayInfo(id).requireData("获取组合音播放信息失败")
        } catch (e: IOException) {
            if (localMix == null) {
                throw IllegalStateException(MSG_OFFLINE_MIX_NOT_FULLY_CACHED, e)
            }
            return launchPresetMixOffline(localMix)
        }

        // Tracks with a null or non-positive soundId are dropped and at most three are kept, e.g.
        // ids [0, 7, 9, 12] become [7, 9, 12].
        val tracks = dto.tracks.orEmpty()
            .filter { (it.soundId ?: 0) > 0 }
            .take(3)
        if (tracks.isEmpty()) {
            error(MSG_RESOURCE_UNAVAILABLE)
        }

        // The mix plays as preview when the mix-level DTO says so or when every single track does;
        // resolveCombinationTracks then forces every track to preview.
        val hasPreviewSource = dto.isPreviewPlayback() || tracks.all { it.isPreviewPlayback(dto.playMode) }
        // Lookups are keyed by the Int sound id; any track whose sound is absent locally makes
        // resolveCombinationTracks throw.
        val soundMap = soundDao.getByIdsOnce(tracks.mapNotNull { it.soundId }.distinct())
            .associateBy { it.id }

        // Each of name and cover falls back from server value to local value, each trimmed and
        // skipped when blank; the name has a built-in default as its last step.
        val name = dto.name?.trim().takeIf { !it.isNullOrBlank() } ?: localMix?.name?.trim().takeIf { !it.isNullOrBlank() } ?: "助眠组合"
        val rawCoverUrl = dto.image?.trim().takeIf { !it.isNullOrBlank() } ?: localMix?.image?.trim().takeIf { !it.isNullOrBlank() }
        // Version 0 is used when neither source has one; it becomes part of the cover cache key.
        val version = dto.version ?: localMix?.version ?: 0
        val resolvedTracks = resolveCombinationTracks(tracks, soundMap, dto, forcePreview = hasPreviewSource)
        val coverUrl = resolvePresetMixCoverUrl(id, version, rawCoverUrl)

        // Stopping happens only after every track has resolved, so a failing resolve leaves the
        // current audio untouched.
        playback.stopContent()
        playback.stopAllWhiteNoise(0L)
        playback.setPresetMixMeta(
            id = id,
            title = name,
            coverUrl = coverUrl,
            targetType = TARGET_TYPE_COMBINATION_SOUND,
            soundIds = resolvedTracks.map { it.soundId }.take(3),
            recipe = resolvedTracks.map {
                // A null speed is recorded as 1 in the recipe, while
                // startResolvedCombinationTracks sets no speed for that track.
                MixTrackRecipe(soundId = it.soundId, volumePercent = it.volumePercent, speed = it.speed ?: 1f)
            }
        )
        startResolvedCombinationTracks(resolvedTracks)
        return if (hasPreviewSource) {
            MixPlaybackLaunchResult.Preview(mixId = id, targetType = TARGET_TYPE_COMBINATION_SOUND)
        } else {
            MixPlaybackLaunchResult.Full(mixId = id, targetType = TARGET_TYPE_COMBINATION_SOUND)
        }
    }

    override suspend fun launchUserMix(id: Long): MixPlaybackLaunchResult {
        require(id > 0L) { MSG_INVALID_ID }

        // first() suspends until the session flow emits and then uses that one snapshot.
        val session = userSessionManager.sessionFlow.first()
        if (!session.isLoggedIn || session.userId <= 0L) {
            error(MSG_LOGIN_EXPIRED)
        }

        // getOrThrow rethrows whatever failure the repository returned.
        val dto = userCombinationSoundRepository.getDetail(id, session.userId).getOrThrow()
        // The three fixed slots are flattened, empty slots dropped, volume clamped to 0..100 with
        // 100 as default, and speed normalized, e.g. 2.0 becomes 1.5 and 0.84 becomes 0.8.
        val trackItems = listOf(
            UserMixRecipeTrack(dto.sound1Id, dto.sound1Volume, dto.sound1Multiple),
            UserMixRecipeTrack(dto.sound2Id, dto.sound2Volume, dto.sound2Multiple),
            UserMixRecipeTrack(dto.sound3Id, dto.sound3Volume, dto.sound3Multiple)
        )
            .filter { (it.soundId ?: 0L) > 0L }
            .map {
                UserMixRecipeTrack(
                    soundId = it.soundId,
                    volume = it.volume?.coerceIn(0, 100) ?: 100,
                    speed = normalizeSpeed(it.speed ?: 1f)
                )
            }
            .take(3)

        if (trackItems.isEmpty()) {
            error(MSG_RESOURCE_UNAVAILABLE)
        }

        // Sound ids are narrowed from Long to Int to match the SoundEntity key.
        val soundMap = soundDao.getByIdsOnce(trackItems.mapNotNull { it.soundId?.toInt() })
            .associateBy { it.id }

        val playableItems = trackItems.mapNotNull { track ->
            val soundId = track.soundId ?: return@mapNotNull null
            val sound = soundMap[soundId.toInt()] ?: return@mapNotNull null
            UserMixPlayableTrack(sound = sound, volumePercent = track.volume ?: 100, speed = track.speed ?: 1f)
        }
        // All or nothing: if any sound is missing locally the whole launch fails rather than
        // playing part of the mix.
        if (playableItems.size != trackItems.size) {
            error(MSG_RESOURCE_UNAVAILABLE)
        }

        val name = dto.name?.trim()
        val rawCoverUrl = dto.image?.trim()
        val resolvedTracks = resolveUserMixTracks(playableItems)
        // Unlike presets, the user mix counts as preview when any track resolved to a preview
        // resource, and each track is then started with its own flag.
        val hasPreviewSource = resolvedTracks.any { it.isPreview }
        // Only covers whose scheme passes resolveUserMixCoverUrl are kept, and only that one image
        // is prefetched.
        val coverUrl = resolveUserMixCoverUrl(rawCoverUrl)
        if (!coverUrl.isNullOrBlank()) {
            mediaCacheManager.prefetchImages(listOf(coverUrl), maxCount = 1)
        }

        playback.stopContent()
        playback.stopAllWhiteNoise(0L)
        playback.setPresetMixMeta(
            id = id,
            title = name,
            coverUrl = coverUrl,
            targetType = TARGET_TYPE_USER_COMBINATION_SOUND,
            soundIds = resolvedTracks.map { it.sound.id.toLong() }.take(3),
            recipe = resolvedTracks.map {
                MixTrackRecipe(soundId = it.sound.id.toLong(), volumePercent = it.volumePercent, speed = it.speed)
            }
        )
        // Speed is always set here because every user track carries a normalized value.
        startResolvedUserMixTracks(resolvedTracks)
        return if (hasPreviewSource) {
            MixPlaybackLaunchResult.Preview(mixId = id, targetType = TARGET_TYPE_USER_COMBINATION_SOUND)
        } else {
            MixPlaybackLaunchResult.Full(mixId = id, targetType = TARGET_TYPE_USER_COMBINATION_SOUND)
        }
    }

    /**
     * Offline-capable fast path that uses only cached sounds with full rights (allowPreview
     * false). It returns null without touching playback when any slot lacks an enabled local sound
     * or such a resource, so the caller can go online.
     */
    private suspend fun tryLaunchPresetMixFromLocalFullAuth(localMix: CombinationSoundEntity): MixPlaybackLaunchResult? {
        val tracks = listOf(
            localMix.sound1Id to localMix.sound1Volume,
            localMix.sound2Id to localMix.sound2Volume,
            localMix.sound3Id to localMix.sound3Volume
        )
            .filter { it.first != null && it.first!! > 0 }
            .map { (soundId, volume) -> soundId!! to (volume ?: 100) }
            .take(3)
        // A mix with every slot empty returns null so the server decides.
        if (tracks.isEmpty()) return null

        val localSounds = soundDao
            .getByIdsOnce(tracks.map { it.first })
            .associateBy { it.id }
        val fastTracks = tracks.mapNotNull { (soundId, volume) ->
            val sound = localSounds[soundId] ?: return@mapNotNull null
            if (sound.isEnabled != 1) return@mapNotNull null
            val resource = playbackResourceRepository.resolveCachedSound(sound.id, allowPreview = false)
                ?: return@mapNotNull null
            if (resource.info.isPreviewPlayback()) return@mapNotNull null
            FastMixTrack(sound = sound, uri = resource.uri, volumePercent = volume.coerceIn(0, 100))
        }
        // Every kept slot must qualify; even one miss returns null instead of playing a partial
        // mix.
        if (fastTracks.size != tracks.size) return null

        val name = localMix.name?.trim()
        val rawCoverUrl = localMix.image?.trim().takeIf { !it.isNullOrBlank() }
        val version = localMix.version ?: 0
        playback.stopContent()
        playback.stopAllWhiteNoise(0L)
        val coverUrl = resolvePresetMixCoverUrl(localMix.id, version, rawCoverUrl)
        playback.setPresetMixMeta(
            id = localMix.id,
            title = name,
            coverUrl = coverUrl,
            targetType = TARGET_TYPE_COMBINATION_SOUND,
            soundIds = fastTracks.map { it.sound.id.toLong() }.take(3),
            recipe = fastTracks.map { MixTrackRecipe(soundId = it.sound.id.toLong(), volumePercent = it.volumePercent, speed = 1f) }
        )
        // Tracks start with a 280 ms fade-in, shorter than the 400 ms of the other paths, and the
        // recipe records speed 1 without any speed call.
        fastTracks.forEach { track ->
            playback.playWhiteNoise(
                soundId = track.sound.id.toLong(),
                uri = track.uri,
                title = track.sound.name,
                volume = track.volumePercent / 100f,
                fadeInMs = 280L,
                false,
                iconCode = track.sound.iconCode,
                colorHex = track.sound.color,
                true,
                isPreview = false,
                previewDurationSec = null
            )
            // A zero-volume track is still started and then toggled once straight after.
            if (track.volumePercent <= 0) {
                playback.toggleWhiteNoise(track.sound.id.toLong())
            }
        }
        return MixPlaybackLaunchResult.Full(
            mixId = localMix.id,
            targetType = TARGET_TYPE_COMBINATION_SOUND
        )
    }

    /**
     * Replays a local preset without the network. resolveSound failures are swallowed per track by
     * runCatching, and any track that could not be resolved or is disabled aborts the launch with
     * the not-fully-cached message.
     */
    private suspend fun launchPresetMixOffline(localMix: CombinationSoundEntity): MixPlaybackLaunchResult {
        val tracks = listOf(
            localMix.sound1Id to localMix.sound1Volume,
            localMix.sound2Id to localMix.sound2Volume,
            localMix.sound3Id to localMix.sound3Volume
        )
            .filter { it.first != null && it.first!! > 0 }
            .map { (soundId, volume) -> soundId!! to (volume ?: 100) }
            .take(3)

        if (tracks.isEmpty()) {
            error(MSG_RESOURCE_UNAVAILABLE)
        }

        val localSounds = soundDao
            .getByIdsOnce(tracks.map { it.first })
            .associateBy { it.id }
        val enabledTracks = tracks.mapNotNull { (soundId, volume) ->
            val sound = localSounds[soundId] ?: return@mapNotNull null
            if (sound.isEnabled != 1) return@mapNotNull null
            val resource = runCatching { playbackResourceRepository.resolveSound(sound.id) }
                .getOrNull() ?: return@mapNotNull null
            OfflineMixTrack(
                sound = sound,
                uri = resource.uri,
                volumePercent = volume.coerceIn(0, 100),
                resourcePreview = resource.info.isPreviewPlayback(),
                previewDurationSec = resource.info.previewSecondsOrNull()
            )
        }

        if (enabledTracks.size != tracks.size) {
            error(MSG_OFFLINE_MIX_NOT_FULLY_CACHED)
        }

        val name = localMix.name?.trim()
        val rawCoverUrl = localMix.image?.trim().takeIf { !it.isNullOrBlank() }
        val version = localMix.version ?: 0
        val hasPreview = enabledTracks.any { it.resourcePreview }

        playback.stopContent()
        playback.stopAllWhiteNoise(0L)
        val coverUrl = resolvePresetMixCoverUrl(localMix.id, version, rawCoverUrl)
        playback.setPresetMixMeta(
            id = localMix.id,
            title = name,
            coverUrl = coverUrl,
            targetType = TARGET_TYPE_COMBINATION_SOUND,
            soundIds = enabledTracks.map { it.sound.id.toLong() }.take(3),
            recipe = enabledTracks.map {
                MixTrackRecipe(soundId = it.sound.id.toLong(), volumePercent = it.volumePercent, speed = 1f)
            }
        )
        enabledTracks.forEach { track ->
            val playAsPreview = hasPreview || track.resourcePreview
            playback.playWhiteNoise(
                soundId = track.sound.id.toLong(),
                uri = track.uri,
                title = track.sound.name,
                volume = track.volumePercent / 100f,
                fadeInMs = 400L,
                false,
                iconCode = track.sound.iconCode,
                colorHex = track.sound.color,
                !playAsPreview,
                isPreview = playAsPreview,
                previewDurationSec = if (playAsPreview) (track.previewDurationSec ?: 30) else null
            )
            if (track.volumePercent <= 0) {
                playback.toggleWhiteNoise(track.sound.id.toLong())
            }
        }

        // The result kind follows the same any-track preview rule used to start the tracks.
        return if (hasPreview) {
            MixPlaybackLaunchResult.Preview(
                mixId = localMix.id,
                targetType = TARGET_TYPE_COMBINATION_SOUND
            )
        } else {
            MixPlaybackLaunchResult.Full(
                mixId = localMix.id,
                targetType = TARGET_TYPE_COMBINATION_SOUND
            )
        }
    }

    /**
     * Blank input gives null. Otherwise the cover is looked up in the image cache by type, mix id
     * and version, and the trimmed raw URL is returned when the cache yields null.
     */
    private suspend fun resolvePresetMixCoverUrl(
        mixId: Long,
        version: Int,
        rawCoverUrl: String?
    ): String? {
        val normalizedUrl = rawCoverUrl?.trim().takeIf { !it.isNullOrBlank() } ?: return null
        val resolved = mediaCacheManager.resolveImageUri(
            ImageResourceRef(
                resourceType = "combination_cover",
                resourceId = mixId,
                version = version,
                rawForLegacy = normalizedUrl
            )
        )
        return resolved?.toString() ?: normalizedUrl
    }

    /**
     * Only strings starting with one of the listed schemes are returned; anything else, such as a
     * bare path, becomes null.
     */
    private fun resolveUserMixCoverUrl(rawCoverUrl: String?): String? {
        val normalized = rawCoverUrl?.trim().takeIf { !it.isNullOrBlank() } ?: return null
        val isDir = normalized.startsWith("http://") ||
            normalized.startsWith("https://") ||
            normalized.startsWith("file://") ||
            normalized.startsWith("content://") ||
            normalized.startsWith("android.resource://")
        return if (isDir) normalized else null
    }

    /**
     * Tracks resolve in parallel inside coroutineScope, so one failure cancels the others and
     * propagates, while awaitAll keeps the input order. previewDurationSec uses trialSeconds when
     * positive and otherwise 30, e.g. 0 gives 30 and 45 gives 45.
     */
    private suspend fun resolveCombinationTracks(
        tracks: List<CombinationTrackPlayDto>,
        localSounds: Map<Int, SoundEntity>,
        payload: CombinationPlayDto,
        forcePreview: Boolean
    ): List<ResolvedCombinationTrack> = coroutineScope {
        tracks.map { track ->
            async {
                val soundId = track.soundId ?: 0
                // error throws IllegalStateException for a sound id the local map lacks.
                val sound = localSounds[soundId] ?: error("检测到不存在的组合音轨：#$soundId")
                val resource = playbackResourceRepository.resolveSound(soundId)
                ResolvedCombinationTrack(
                    soundId = soundId.toLong(),
                    uri = resource.uri,
                    title = sound.name,
                    volumePercent = (track.volume ?: 100).coerceIn(0, 100),
                    speed = track.multiple?.let { normalizeSpeed(it.toFloat()) },
                    iconCode = sound.iconCode,
                    colorHex = sound.color,
                    isPreview = forcePreview || track.isPreviewPlayback(payload.playMode),
                    previewDurationSec = resource.info.trialSeconds?.takeIf { it > 0 } ?: 30
                )
            }
        }.awaitAll()
    }

    /**
     * Tracks start one after another. Volume is a fraction, e.g. 35 percent gives 0.35, and the
     * unnamed boolean after colorHex is passed as the inverse of the preview flag.
     */
    private suspend fun startResolvedCombinationTracks(tracks: List<ResolvedCombinationTrack>) {
        tracks.forEach { track ->
            playback.playWhiteNoise(
                soundId = track.soundId,
                uri = track.uri,
                title = track.title,
                volume = track.volumePercent / 100f,
                fadeInMs = 400L,
                false,
                iconCode = track.iconCode,
                colorHex = track.colorHex,
                !track.isPreview,
                isPreview = track.isPreview,
                previewDurationSec = track.previewDurationSec
            )
            // Speed is applied after the track starts and only when the server gave a multiple.
            track.speed?.let { playback.setWhiteNoiseSpeed(track.soundId, it) }
            if (track.volumePercent <= 0){
                playback.toggleWhiteNoise(track.soundId)
            }
        }
    }

    /**
     * Same parallel, order-keeping resolution as resolveCombinationTracks. Here previewDurationSec
     * may stay null when the resource has no positive trial.
     */
    private suspend fun resolveUserMixTracks(playableItems: List<UserMixPlayableTrack>): List<ResolvedUserMixTrack> = coroutineScope {
        playableItems
            .map { item ->
                async {
                    val resolvedResource = playbackResourceRepository.resolveSound(item.sound.id)
                    ResolvedUserMixTrack(
                        sound = item.sound,
                        uri = resolvedResource.uri,
                        volumePercent = item.volumePercent,
                        speed = item.speed,
                        isPreview = resolvedResource.info.isPreviewPlayback(),
                        previewDurationSec = resolvedResource.info.previewSecondsOrNull()
                    )
                }
            }
            .awaitAll()
    }

    private suspend fun startResolvedUserMixTracks(tracks: List<ResolvedUserMixTrack>) {
        tracks.forEach { resolved ->
            val sound = resolved.sound
            playback.playWhiteNoise(
                soundId = sound.id.toLong(),
                uri = resolved.uri,
                title = sound.name,
                volume = resolved.volumePercent / 100f,
                fadeInMs = 400L,
                false,
                iconCode = sound.iconCode,
                colorHex = sound.color,
                !resolved.isPreview,
                isPreview = resolved.isPreview,
                previewDurationSec = resolved.previewDurationSec
            )
            playback.setWhiteNoiseSpeed(sound.id.toLong(), resolved.speed)
            if (resolved.volumePercent <= 0) {
                playback.toggleWhiteNoise(sound.id.toLong())
            }
        }
    }

    /**
     * Target types 1 and 5 tag the mix kind in both the stored metadata and the launch result.
     */
    companion object {
        private const val TARGET_TYPE_COMBINATION_SOUND = 1
        private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5
        private const val DEFAULT_PREVIEW_SECONDS = 30
        private const val MSG_LOGIN_EXPIRED = "请重新登录"
        private const val MSG_INVALID_ID = "内容不存在"
        private const val MSG_OFFLINE_MIX_NOT_FULLY_CACHED = "当前无网络，组合音尚未完整缓存"
        private const val MSG_RESOURCE_UNAVAILABLE = "音频资源暂不可用，请稍后再试"
    }
}

/**
 * Clamps to 0.5..1.5, rounds to one decimal by scaling by ten, and clamps again, e.g. 1.26 gives
 * 12.6, then 13, then 1.3, and 0.44 gives 0.5.
 */
internal fun normalizeSpeed(speed: Float): Float {
    return ((speed.coerceIn(0.5f, 1.5f) * 10f).roundToInt() / 10f).coerceIn(0.5f, 1.5f)
}

/**
 * Returns data only when code is 200. Any other code, or a 200 with null data, throws
 * ApiBusinessException with the server message, or with defaultMessage when that message is blank.
 */
private fun <T> ApiResponse<T>.requireData(
    defaultMessage: String
): T {
    return data.takeIf { code == 200 }
        ?: throw ApiBusinessException(
            code,
            msg.ifBlank { defaultMessage }
        )
}

/**
 * Mix-level preview check. Any one condition is enough: a case-insensitive "preview" play mode or
 * grant, canPlayFull explicitly false, or a VIP requirement with a positive trial.
 */
private fun CombinationPlayDto.isPreviewPlayback(): Boolean {
    return playMode?.trim()?.lowercase() == "preview" ||
        grantedBy?.trim()?.lowercase() == "preview" ||
        canPlayFull == false ||
        (requiresVip == true && (trialSeconds ?: 0) > 0)
}

/**
 * Builds per-track play info where track fields win over the parent's. The default play type comes
 * from the track's own preview check without the parent mode, and grantedBy falls back from track
 * to parent to that default.
 */
internal fun CombinationTrackPlayDto.toResourcePlayInfo(parent: CombinationPlayDto): ResourcePlayInfoDto {
    val previewPlayback = isPreviewPlayback(parentPlayMode = null)
    val defaultType = if (previewPlayback) "preview" else "full"
    return ResourcePlayInfoDto(
        playType = playType?.trim()?.lowercase()?.takeIf { it.isNotBlank() } ?: defaultType,
        trialSeconds = trialSeconds ?: parent.trialSeconds,
        playUrl = playUrl,
        expiresIn = parent.expiresIn,
        authExpiresIn = authExpiresIn ?: parent.authExpiresIn,
        resourceType = "sound",
        resourceId = soundId?.toLong(),
        version = version,
        durationSec = durationSec,
        totalDurationSec = durationSec,
        cacheKey = cacheKey,
        cachePolicy = cachePolicy,
        canCache = canCache,
        requiresVip = requiresVip == true,
        grantedBy = grantedBy?.trim()?.takeIf { it.isNotBlank() }
            ?: parent.grantedBy?.trim()?.takeIf { it.isNotBlank() }
            ?: defaultType
    )
}

/**
 * A VIP resource with a positive trial counts as preview unless playType is explicitly full, e.g.
 * trial 30 with playType null is preview, while "FULL" is not.
 */
internal fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
    val playTypeNormalized = playType?.trim()?.lowercase()
    val grantedByNormalized = grantedBy?.trim()?.lowercase()
    return playTypeNormalized == "preview" ||
        grantedByNormalized == "preview" ||
        (requiresVip == true && (trialSeconds ?: 0) > 0 && playTypeNormalized != "full")
}

/**
 * Non-positive or missing trials give null; others are clamped to 1..300, e.g. 600 becomes 300.
 */
internal fun ResourcePlayInfoDto.previewSecondsOrNull(): Int? {
    return trialSeconds
        ?.takeIf { it > 0 }
        ?.coerceIn(1, 300)
}

/**
 * Same rule as the resource check, plus a "preview" parent play mode forces preview.
 */
private fun CombinationTrackPlayDto.isPreviewPlayback(parentPlayMode: String?): Boolean {
    val playTypeNormalized = playType?.trim()?.lowercase()
    val grantedByNormalized = grantedBy?.trim()?.lowercase()
    val parentPlayModeNormalized = parentPlayMode?.trim()?.lowercase()
    return playTypeNormalized == "preview" ||
        grantedByNormalized == "preview" ||
        parentPlayModeNormalized == "preview" ||
        (requiresVip == true && (trialSeconds ?: 0) > 0 && playTypeNormalized != "full")
}

/**
 * Uses the track's own trial seconds, else the parent's, with the same null and 1..300 clamping
 * rules.
 */
internal fun CombinationTrackPlayDto.previewSecondsOrNull(parentTrialSeconds: Int?): Int? {
    return (trialSeconds ?: parentTrialSeconds)
        ?.takeIf { it > 0 }
        ?.coerceIn(1, 300)
}
