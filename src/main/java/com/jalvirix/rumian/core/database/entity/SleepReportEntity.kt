/*
 * Room entity for the sleep_reports table, with one row per sleep session. A row holds the score,
 * quality flags, sleep-stage minutes, signal-coverage figures, text summaries and cloud-sync
 * bookkeeping. Several properties are mapped to differently named columns through @ColumnInfo, so
 * raw queries must use the column names, such as sleepStartMillis, sleepDate and
 * cloudServerReportId.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on sessionId allows at most one report per session, so a second insert with the
 * same sessionId breaks the constraint unless the insert's conflict strategy replaces or ignores
 * it.
 */
@Entity(
    tableName = "sleep_reports",
    indices = [Index(value = ["sessionId"], unique = true)]
)
/**
 * Room assigns id on insert when it is left at 0. createdAtMillis is set when the object is
 * constructed, not when it is inserted, and copy() keeps the old value. With the defaults, a new
 * report is unscored, has the INSUFFICIENT quality grade, is left out of trends and starts as
 * PENDING for cloud sync.
 */
data class SleepReportEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val sessionId: Long,
    val score: Int,
    val mode: String = "SLEEP",
    val reportLevel: String = "SESSION",
    val qualityGrade: String = "INSUFFICIENT",
    val qualityReasonCode: String? = null,
    val scoreAvailable: Boolean = false,
    val stableMetricAvailable: Boolean = false,
    val includeInTrends: Boolean = false,
    val summary: String,
    @ColumnInfo(name = "sleepStartMillis") val fellAsleepAtMillis: Long,
    val wokeUpAtMillis: Long,
    val durationMinutes: Int,
    val recordDurationMinutes: Int,
    val fallAsleepMinutes: Int,
    val sleepEfficiency: Int,
    val deepMinutes: Int,
    val lightMinutes: Int,
    val awakeMinutes: Int,
    val compareText: String? = null,
    val phoneTurnSummary: String? = null,
    val noiseSummary: String? = null,
    val playRecordSummary: String? = null,
    val healthSummary: String? = null,
    val avgNoiseDb: Int = 0,
    val maxNoiseDb: Int = 0,
    val phoneUsageCount: Int = 0,
    val signalCoveragePercent: Int = 0,
    val stableAssessmentCoveragePercent: Int = 0,
    val sleepOnsetDetected: Boolean = false,
    val unknownMinutes: Int = 0,
    val validSignalMinutes: Int = 0,
    val bedCoupledMinutes: Int = 0,
    val maxSignalGapMinutes: Int = 0,
    val algorithmVersion: String = "phone-motion-v2.0",
    val reportSchemaVersion: Int = 2,
    val timezone: String = "UTC",
    @ColumnInfo(name = "sleepDate") val localSleepDate: String = "",
    val cloudSyncState: String = "PENDING",
    @ColumnInfo(name = "cloudServerReportId") val serverReportId: Long? = null,
    @ColumnInfo(name = "cloudSyncUpdatedAtMillis") val cloudSyncAttemptAtMillis: Long = 0L,
    val cloudSyncedAtMillis: Long = 0L,
    @ColumnInfo(name = "cloudSyncLastError") val cloudSyncError: String? = null,
    val cloudSyncAttempts: Int = 0,
    val createdAtMillis: Long = System.currentTimeMillis()
)
