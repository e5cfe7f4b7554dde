package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * mediaType and cacheKey together are the key, so each media type holds one row per cached file.
 */
@Entity(tableName = "media_cache", primaryKeys = ["mediaType", "cacheKey"])
data class MediaCacheEntity(
    val mediaType: String,
    val cacheKey: String,
    val fileName: String,
    val sizeBytes: Long,
    @ColumnInfo(name = "lastUsedAt") val lastUsedAtMs: Long,
    @ColumnInfo(name = "createdAt") val createdAtMs: Long,
    val resourceType: String? = null,
    val resourceId: Long? = null,
    val playType: String? = null,
    val version: Int? = null
)
