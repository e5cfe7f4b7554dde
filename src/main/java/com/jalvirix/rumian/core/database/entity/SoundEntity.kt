/*
 * Room row for the "sounds" table, with annotations mapping properties to snake_case columns.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isEnabled is stored as an Int, not a Boolean, and accessType, version and durationSec default to
 * 0, 1 and 0 when omitted.
 */
@Entity(tableName = "sounds")
data class SoundEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "category_id") val categoryId: Int,
    val name: String,
    @ColumnInfo(name = "icon_code") val iconCode: String,
    @ColumnInfo(name = "audio_url") val audioUrl: String,
    val color: String,
    @ColumnInfo(name = "sort_order") val sort: Int,
    @ColumnInfo(name = "is_enabled") val isEnabled: Int,
    @ColumnInfo(name = "access_type") val accessType: Int = 0,
    val version: Int = 1,
    @ColumnInfo(name = "duration_sec") val durationSec: Int = 0
)
