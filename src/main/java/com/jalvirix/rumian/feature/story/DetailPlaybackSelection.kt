/*
 * Pairs an optional audio id with whether that audio is playing.
 */
package com.jalvirix.rumian.feature.story

data class DetailPlaybackSelection(
    val audioId: Long?,
    val isPlaying: Boolean,
)
