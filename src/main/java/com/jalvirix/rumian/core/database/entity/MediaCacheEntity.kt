package com.jalvirix.rumian.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * mediaType alone is the key, so the table holds at most one row per mediaType.
 */
@Entity(tableName = "media_cache")
data class MediaCacheEntity(
    @PrimaryKey
    val mediaType: String,
    val cacheKey: String,
    val fileName: String,
    val sizeBytes: Long,
    val lastUsedAtMs: Long,
    val createdAtMs: Long,
    val resourceType: String? = null,
    val resourceId: Long? = null,
    val playType: String? = null
)
