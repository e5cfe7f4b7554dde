/*
 * Playlist request body; all fields default to null, so callers set only what a call needs.
 */
package com.jalvirix.rumian.core.network.dto

data class PlaylistBody(
    val playlistId: Long? = null,
    val name: String? = null,
    val cover: String? = null,
    val sort: Int? = null,
    val itemType: Int? = null,
    val itemId: Long? = null,
)
