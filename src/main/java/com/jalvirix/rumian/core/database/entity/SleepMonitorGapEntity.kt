/*
 * Room row for a span of a sleep session when monitoring had no data, with a reason string. Rows
 * cascade away with their session, and endTimeMillis is nullable, so readers must handle a gap
 * with no recorded end.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "sleep_monitor_gaps",
    foreignKeys = [
        ForeignKey(
            entity = SleepSessionEntity::class,
            parentColumns = ["id"],
            childColumns = ["sessionId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index(value = ["sessionId", "startTimeMillis"]),
        Index(value = ["sessionId", "reason"]),
    ],
)
data class SleepMonitorGapEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val sessionId: Long,
    val startTimeMillis: Long,
    val endTimeMillis: Long?,
    val reason: String,
    val createdAtMillis: Long = System.currentTimeMillis(),
) {
    /**
     * Named reason values; the reason column is a plain String, so the entity itself accepts any
     * text.
     */
    companion object {
        const val REASON_MIC_PERMISSION_DENIED = "MIC_PERMISSION_DENIED"
        const val REASON_SENSOR_NO_DATA = "SENSOR_NO_DATA"
        const val REASON_SERVICE_STOPPED = "SERVICE_STOPPED"
        const val REASON_SERVICE_RESTARTED = "SERVICE_RESTARTED"
        const val REASON_SAMPLE_TIMEOUT = "SAMPLE_TIMEOUT"
        const val REASON_APP_RESTORED = "APP_RESTORED"
    }
}
