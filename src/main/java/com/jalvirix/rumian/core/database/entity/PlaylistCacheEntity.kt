/*
 * Room table caching each user's playlists, keyed by user and playlist together, with optional
 * metadata and a soft-delete flag.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key allows one row per playlist per user, and both indices start with userId to
 * serve per-user lookups ordered by sort or updateTime.
 */
@Entity(
    tableName = "playlist_cache",
    primaryKeys = ["userId", "playlistId"],
    indices = [Index(value = ["userId", "sort"]), Index(value = ["userId", "updateTime"])]
)
data class PlaylistCacheEntity(
    val userId: Long,
    val playlistId: Long,
    val name: String? = null,
    val cover: String? = null,
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val sort: Int? = null,
    val itemCount: Int? = null,
    val createTime: String? = null,
    val updateTime: String? = null,
    @ColumnInfo(name = "updatedAtSeconds") val updatedAt: Long = System.currentTimeMillis(),
    /** Set by deleteItem; hidden rows stay until the next full replace. */
    val isDeleted: Boolean = false,
)
