/*
 * Resolves one user-mix track to a URI, with volume clamped to 0–100 and speed normalized. Preview
 * state comes from the resolved play info.
 */
package com.jalvirix.rumian.capability.playback.launcher

internal suspend fun MixPlaybackLauncherImpl.resolveUserMixTrack(
    item: UserMixPlayableTrack,
): ResolvedUserMixTrack {
    val sound = item.sound
    val volume = item.volumePercent.coerceIn(0, 100)
    val speed = normalizeSpeed(item.speed)
    val resolved = playbackResourceRepository.resolveSound(sound.id)
    val isPreview = resolved.info.isPreviewPlayback()
    return ResolvedUserMixTrack(
        sound = sound,
        uri = resolved.uri,
        volumePercent = volume,
        speed = speed,
        isPreview = isPreview,
        previewDurationSec = if (isPreview) {
            // A preview track whose info gives no duration defaults to 30 seconds.
            resolved.info.previewSecondsOrNull() ?: 30
        } else {
            null
        },
    )
}
