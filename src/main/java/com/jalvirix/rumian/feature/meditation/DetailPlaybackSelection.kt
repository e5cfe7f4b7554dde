/*
 * Pairs an optional audio id with whether that audio is playing.
 */
package com.jalvirix.rumian.feature.meditation

data class DetailPlaybackSelection(
    val audioId: Long?,
    val isPlaying: Boolean,
)
