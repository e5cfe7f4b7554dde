/*
 * Defines a Room table that caches favorite entries per user: one row for each user, target type
 * and target id, with optional display fields.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key sends a repeated insert for the same user and target to the same row. The
 * indices cover lookups by user and type, by user and type plus updatedAt, and by user and
 * contentType.
 */
@Entity(
    tableName = "favorite_cache",
    primaryKeys = ["userId", "targetType", "targetId"],
    indices = [
        Index(value = ["userId", "targetType"]),
        Index(value = ["userId", "targetType", "updatedAt"]),
        Index(value = ["userId", "contentType"])
    ]
)
/**
 * favoriteId maps to the column named id, but it is nullable and not part of the key. updatedAt
 * defaults to the creation time in epoch milliseconds.
 */
data class FavoriteCacheEntity(
    val userId: Long,
    val targetType: Int,
    val targetId: Long,
    val contentType: Int? = null,
    val favorited: Boolean = true,
    @ColumnInfo(name = "id") val favoriteId: Long? = null,
    val title: String? = null,
    val brief: String? = null,
    val cover: String? = null,
    val durationSec: Int? = null,
    val backgroundColor: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val soundName1: String? = null,
    val soundName2: String? = null,
    val soundName3: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
