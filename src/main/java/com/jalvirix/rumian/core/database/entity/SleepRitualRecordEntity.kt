package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Neither index is unique, so one run can own many rows.
 */
@Entity(
    tableName = "sleep_ritual_records",
    indices = [
        Index(value = ["runId"]),
        Index(value = ["startedAtMillis"])
    ]
)
/**
 * An id of 0 lets Room assign the key on insert; elapsedSeconds is stored in the column
 * "actualSeconds".
 */
data class SleepRitualRecordEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val runId: String,
    val sessionId: Long? = null,
    val stepIndex: Int,
    val code: String,
    val title: String,
    val type: String,
    val plannedDurationSeconds: Int,
    val startedAtMillis: Long,
    val endedAtMillis: Long? = null,
    @ColumnInfo(name = "actualSeconds") val elapsedSeconds: Int = 0,
    val status: String = STATUS_STARTED,
    /** Where the run was bound from; attachRunToSession sets 'app_session'. */
    val source: String? = null,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * Status is stored as plain text, and new rows start as STARTED.
         */
        const val STATUS_STARTED = "STARTED"
        const val STATUS_COMPLETED = "COMPLETED"
        const val STATUS_SKIPPED = "SKIPPED"
    }
}
