/*
 * Immutable UI model for one playlist offered as a choice, with its cover data and item count.
 */
package com.jalvirix.rumian.feature.playlist.detail

data class PlaylistDetailPlaylistChoiceUi(
    val id: Long,
    val name: String,
    val coverUrl: String = "",
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val itemCount: Int,
)
