/*
 * Stores one favorite sync position per user and target type key in a Room table.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "favorite_sync_cursor",
    primaryKeys = ["userId", "targetTypeKey"],
    indices = [
        Index(value = ["userId"])
    ]
)
/**
 * Every numeric field defaults to 0, so a new row starts its cursor time and id at zero.
 */
data class FavoriteSyncCursorEntity(
    val userId: Long,
    val targetTypeKey: Int = 0,
    val cursorTime: Long = 0,
    val cursorId: Long = 0,
    val lastSyncAt: Long = 0
)
