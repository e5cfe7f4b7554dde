/*
 * Holds one playlist entry as received over the network, linking the entry's own id to its owning
 * playlist and to the item it points at.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Display fields are nullable; the cover-resource, colour, icon and sound fields also default to
 * null when omitted.
 */
data class PlaylistItemDto(
    val id: Long,
    val playlistId: Long,
    val itemType: Int,
    val itemId: Long,
    val contentId: Long? = null,
    val contentType: Int?,
    val title: String?,
    val cover: String?,
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val brief: String?,
    val durationSec: Int?,
    val sort: Int?,
    val backgroundColor: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val soundName1: String? = null,
    val soundName2: String? = null,
    val soundName3: String? = null,
)
