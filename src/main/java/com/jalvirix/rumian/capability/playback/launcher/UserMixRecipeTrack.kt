/*
 * Holds one mix track's sound id, volume and speed, each possibly absent.
 */
package com.jalvirix.rumian.capability.playback.launcher

internal data class UserMixRecipeTrack(
    val soundId: Long?,
    val volume: Int?,
    val speed: Float?,
)
