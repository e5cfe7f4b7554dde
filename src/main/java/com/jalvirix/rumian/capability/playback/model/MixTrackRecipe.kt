/*
 * Describes one mix track by sound id, volume and speed, and clamps single tracks and whole
 * recipes into allowed ranges.
 */
package com.jalvirix.rumian.capability.playback.model

import kotlin.math.roundToInt

data class MixTrackRecipe(
    val soundId: Long,
    val volumePercent: Int,
    val speed: Float,
) {
    fun normalized(): MixTrackRecipe = copy(
        volumePercent = volumePercent.coerceIn(MIN_VOLUME_PERCENT, MAX_VOLUME_PERCENT),
        speed = normalizeSpeed(speed),
    )

    companion object {
        const val MIN_VOLUME_PERCENT = 0
        const val MAX_VOLUME_PERCENT = 100
        const val DEFAULT_VOLUME_PERCENT = 100
        const val DEFAULT_SPEED = 1.0f
        const val MIN_SPEED = 0.5f
        const val MAX_SPEED = 1.5f

        // Clamps the speed and rounds it to one decimal place.
        fun normalizeSpeed(value: Float): Float {
            // For example, 1.26 gives 12.6, which rounds to 13 and then to 1.3.
            val snapped = (value.coerceIn(MIN_SPEED, MAX_SPEED) * 10f).roundToInt() / 10f
            return snapped.coerceIn(MIN_SPEED, MAX_SPEED)
        }
    }
}

/**
 * Drops non-positive sound ids, normalizes each track, keeps the first track per sound id, and
 * caps the result at three tracks.
 */
fun List<MixTrackRecipe>.normalizedMixRecipe(): List<MixTrackRecipe> = asSequence()
    .filter { it.soundId > 0L }
    .map { it.normalized() }
    .distinctBy { it.soundId }
    .take(3)
    .toList()
