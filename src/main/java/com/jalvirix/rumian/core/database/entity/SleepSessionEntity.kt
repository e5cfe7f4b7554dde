/*
 * Defines one Room row per sleep session in the sleep_sessions table, holding its timing, chosen
 * content, alarm and nap settings, monitoring counters and status.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Some defaults read earlier parameters: with endTimeMillis null, status becomes ACTIVE and
 * userEndTimeMillis null; with endTimeMillis 5000, status becomes FINISHED and userEndTimeMillis
 * 5000. An id of 0 lets Room assign the key on insert.
 */
@Entity(tableName = "sleep_sessions")
data class SleepSessionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val startTimeMillis: Long,
    val endTimeMillis: Long? = null,
    val durationMinutes: Int = 0,
    val mode: String,
    val contentType: Int? = null,
    val contentId: Long? = null,
    val contentTitle: String? = null,
    val mixTrackSnapshotJson: String? = null,
    val alarmEnabled: Boolean,
    val alarmHour24: Int? = null,
    val alarmMinute: Int? = null,
    val napMinutes: Int? = null,
    val endReason: String? = null,
    val monitoringEnabled: Boolean = true,
    val monitorStartTimeMillis: Long? = null,
    val monitorEndTimeMillis: Long? = null,
    val fellAsleepAtMillis: Long? = null,
    val wakeTriggeredAtMillis: Long? = null,
    val wakeUpCount: Int = 0,
    val phoneUsageCount: Int = 0,
    val noiseEventCount: Int = 0,
    val motionEventCount: Int = 0,
    val userStartTimeMillis: Long = startTimeMillis,
    val userEndTimeMillis: Long? = endTimeMillis,
    val status: String = if (endTimeMillis == null) STATUS_ACTIVE else STATUS_FINISHED,
    val lastSampleTimeMillis: Long? = null,
    val lastHeartbeatTimeMillis: Long? = null,
    val createdAtMillis: Long = System.currentTimeMillis()
) {
    /**
     * Status and end reason are stored as plain strings, so renaming these values would stop
     * existing rows from matching them.
     */
    companion object {
        const val STATUS_ACTIVE = "ACTIVE"
        const val STATUS_FINISHED = "FINISHED"
        const val END_REASON_MANUAL_LONG_PRESS_STOP = "MANUAL_LONG_PRESS_STOP"
        const val END_REASON_MANUAL_CONFIRM_FROM_INTERRUPTION_DIALOG =
            "MANUAL_CONFIRM_FROM_INTERRUPTION_DIALOG"
    }
}
