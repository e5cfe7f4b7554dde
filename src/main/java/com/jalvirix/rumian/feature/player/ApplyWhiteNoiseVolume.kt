/*
 * Sets one white-noise sound's volume and keeps its play state consistent with it: a volume of
 * zero stops the sound and any other volume starts it. For example, 150 is clamped to 100 and sent
 * as 1.0f.
 */
package com.jalvirix.rumian.feature.player

internal suspend fun PlayerViewModel.applyWhiteNoiseVolume(volume0to100: Int, soundId: Long) {
    val volume = volume0to100.coerceIn(0, 100)
    playback.setWhiteNoiseVolume(soundId, volume / 100f)
    // Returns early when the sound is not in the current state, which also skips the favorite
    // refresh below.
    val isPlaying = state.value.whiteNoises.firstOrNull { it.soundId == soundId }?.isPlaying ?: return
    if (volume == 0) {
        if (isPlaying) playback.toggleWhiteNoise(soundId)
    } else if (!isPlaying) {
        playback.toggleWhiteNoise(soundId)
    }
    refreshFreeMixFavoriteStatusAfterParameterEdit()
}
