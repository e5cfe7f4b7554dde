/*
 * Caches a user's playlist contents in a Room table, one row per item, with the playlist's own
 * name, cover and item count repeated on every row beside the item's display data.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The four-part key keeps each user's cache apart and lets one itemId appear once per itemType
 * within a playlist.
 */
@Entity(
    tableName = "playlist_detail_cache",
    primaryKeys = ["userId", "playlistId", "itemId", "itemType"]
)
/**
 * Only the key fields are required; every other field is nullable or defaulted, so rows can be
 * built from partial data.
 */
data class PlaylistDetailCacheEntity(
    val userId: Long,
    val playlistId: Long,
    val itemId: Long,
    val itemType: Int,
    val contentId: Long? = null,
    val contentType: Int? = null,
    val title: String? = null,
    val cover: String? = null,
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val brief: String? = null,
    val durationSec: Int? = null,
    val sort: Int? = null,
    val backgroundColor: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val playlistName: String? = null,
    val playlistCover: String? = null,
    val playlistCoverResourceType: String? = null,
    val playlistCoverResourceId: Long? = null,
    val playlistCoverVersion: Int? = null,
    val playlistItemCount: Int? = null,
    @ColumnInfo(name = "orderUpdatedAtSeconds") val updatedAt: Long = System.currentTimeMillis(),
    /** Set by deleteItem; hidden rows stay until the playlist is replaced. */
    val isDeleted: Boolean = false
)
