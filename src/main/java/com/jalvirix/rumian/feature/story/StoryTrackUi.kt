/*
 * One story track row in the UI, with the VIP and per-user lock flags defaulting to false.
 */
package com.jalvirix.rumian.feature.story

data class StoryTrackUi(
    val audioId: Long,
    val index: Int,
    val title: String,
    val durationText: String,
    val isVipOnly: Boolean = false,
    val isLockedForUser: Boolean = false,
)
