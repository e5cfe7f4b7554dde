/*
 * Room row for one audio event in a sleep session: its time span, type, peak level, confidence and
 * an optional clip file. Deleting the parent session cascades to its events, and the two indexes
 * serve per-session lookups by time or by type.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "sleep_audio_events",
    foreignKeys = [
        ForeignKey(
            entity = SleepSessionEntity::class,
            parentColumns = ["id"],
            childColumns = ["sessionId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index(value = ["sessionId", "eventTime"]),
        Index(value = ["sessionId", "eventType"]),
    ],
)
/**
 * startTimeMillis is stored in column eventTime, so SQL and the index must use that name; id 0
 * lets Room assign the key.
 */
data class SleepAudioEventEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val sessionId: Long,
    @ColumnInfo(name = "eventTime") val startTimeMillis: Long,
    val endTimeMillis: Long,
    val eventType: String,
    val peakLevelDb: Int,
    val confidence: Int,
    val clipFilePath: String? = null,
    val clipDurationMs: Long = 0,
    val note: String? = null,
    /** A kept clip: the 30-day cleanup and clearClip leave rows with isPtt set alone. */
    val isPtt: Boolean = false,
)
