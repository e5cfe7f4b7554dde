/*
 * Holds display data for one track row, with its duration already formatted as text.
 */
package com.jalvirix.rumian.feature.meditation

data class TrackUi(
    val audioId: Long,
    val index: Int,
    val title: String,
    val durationText: String,
    val isVipOnly: Boolean = false,
    val isLockedForUser: Boolean = false
)
