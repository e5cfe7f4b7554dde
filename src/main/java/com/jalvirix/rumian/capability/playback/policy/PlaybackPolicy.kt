/*
 * Immutable, fully defaulted settings: two playback flags, a duck volume factor and a white-noise
 * count limit.
 */
package com.jalvirix.rumian.capability.playback.policy

data class PlaybackPolicy(
    val stopWhiteNoiseWhenPlayContent: Boolean = true,
    val duckBackgroundWhenPlayContent: Boolean = true,

    val duckVolumeFactor: Float = 0.4f,

    val maxWhiteNoiseCount: Int = 3
)
