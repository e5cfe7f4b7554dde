/*
 * Maps one row of the Room table audio, keyed by id, which ties an audio item to a content type,
 * content id, chapter number and mentor.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Queries must use the column names displayOrder, is_play and updatedAtMs, not the property names
 * sort, isEnabled and updatedAt.
 */
@Entity(tableName = "audio")
data class AudioEntity(
    @PrimaryKey val id: Long,
    val contentType: Int,
    val contentId: Long,
    val chapterNo: Int,
    val mentorId: Long,

    val title: String?,
    val duration: Int?,
    val audioUrl: String?,
    val isVipOnly: Int?,
    val version: Int?,
    val mentorName: String?,
    val mentorAvatar: String?,
    @ColumnInfo(name = "displayOrder") val sort: Int?,
    @ColumnInfo(name = "is_play") val isEnabled: Int?,
    @ColumnInfo(name = "updatedAtMs") val updatedAt: Long
)
