/*
 * Room row for one monitoring reading in a sleep session: stage, noise level and decibels, phone
 * use, audio playback and motion. Rows cascade away with their session and are indexed by session
 * plus time or elapsed minutes.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "sleep_monitor_samples",
    foreignKeys = [
        ForeignKey(
            entity = SleepSessionEntity::class,
            parentColumns = ["id"],
            childColumns = ["sessionId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index(value = ["sessionId", "recordTimeMillis"]),
        Index(value = ["sessionId", "elapsedMinutes"]),
    ],
)
/**
 * sampleTimeMillis is stored in column recordTimeMillis, which is the name the index uses.
 */
data class SleepMonitorSampleEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val sessionId: Long,
    @ColumnInfo(name = "recordTimeMillis") val sampleTimeMillis: Long,
    val elapsedMinutes: Int,
    val stage: String,
    val noiseLevel: String,
    val noiseDb: Int = 0,
    val phoneUsed: Boolean = false,
    val isPlayingAudio: Boolean = false,
    val motionLevel: Int = 0,
    val note: String? = null,
)
