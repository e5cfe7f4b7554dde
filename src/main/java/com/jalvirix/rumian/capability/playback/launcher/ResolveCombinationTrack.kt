/*
 * Turns one combination track into a playable track. It checks that the sound is usable locally,
 * then resolves its URI through the playback resource repository. Display fields come from the
 * cached local sound when there is one.
 */
package com.jalvirix.rumian.capability.playback.launcher

import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.dto.CombinationPlayDto
import com.jalvirix.rumian.core.network.dto.CombinationTrackPlayDto

internal suspend fun MixPlaybackLauncherImpl.resolveCombinationTrack(
    track: CombinationTrackPlayDto,
    soundMap: Map<Int, SoundEntity>,
    parent: CombinationPlayDto,
    forcePreview: Boolean,
): ResolvedCombinationTrack {
    val soundId = track.soundId
        ?: throw IllegalStateException("音频资源暂不可用，请稍后再试")
    val localSound = soundMap[soundId]
    // A sound missing from soundMap is still allowed; only a cached sound whose isEnabled is not 1
    // is rejected.
    if (localSound != null && localSound.isEnabled != 1) {
        throw IllegalStateException("音频资源暂不可用，请稍后再试")
    }

    val resolved = playbackResourceRepository.resolveKnownSoundPlayInfo(
        soundId = soundId,
        info = track.toResourcePlayInfo(parent),
    )
    // When forcePreview is true the track plays as preview, whatever the parent's playMode says.
    val previewPlayback = forcePreview || track.isPreviewPlayback(parent.playMode)

    // Volume defaults to 100 and is clamped, so 150 becomes 100 and -5 becomes 0. Preview length
    // falls back to 30 seconds when neither the track nor the parent's trialSeconds gives one, and
    // is null for full playback.
    return ResolvedCombinationTrack(
        soundId = soundId.toLong(),
        uri = resolved.uri,
        title = localSound?.name?.trim()?.takeIf { it.isNotBlank() } ?: "白噪音",
        iconCode = localSound?.iconCode,
        colorHex = localSound?.color,
        volumePercent = (track.volume ?: 100).coerceIn(0, 100),
        speed = track.multiple?.let { normalizeSpeed(it.toFloat()) },
        isPreview = previewPlayback,
        previewDurationSec = (if (previewPlayback) track.previewSecondsOrNull(parent.trialSeconds) ?: 30 else null),
    )
}
