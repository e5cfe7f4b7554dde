/*
 * Pairs a sound entity with the volume percentage and speed to play it at.
 */
package com.jalvirix.rumian.capability.playback.launcher

import com.jalvirix.rumian.core.database.entity.SoundEntity

internal data class UserMixPlayableTrack(
    val sound: SoundEntity,
    val volumePercent: Int,
    val speed: Float,
)
