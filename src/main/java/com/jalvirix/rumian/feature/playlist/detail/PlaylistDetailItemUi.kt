/*
 * Immutable display model for one entry on a playlist's detail screen, holding IDs, text, cover
 * and colour data, three parallel icon and sound slots, and progress state.
 */
package com.jalvirix.rumian.feature.playlist.detail

data class PlaylistDetailItemUi(
    val id: Long,
    val playlistId: Long,
    val itemType: Int,
    val itemId: Long,
    val contentId: Long? = null,
    val contentType: Int?,
    val title: String,
    val subtitle: String,
    val coverUrl: String = "",
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val backgroundColor: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val soundName1: String? = null,
    val soundName2: String? = null,
    val soundName3: String? = null,
    val showRuntimeProgress: Boolean = false,
    val progressPercent: Int = 0,
)
