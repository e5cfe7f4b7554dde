/*
 * Carries one sleep report's values as a plain Kotlin data class with no logic of its own, so
 * equality, hashing and copy come from its constructor fields alone; nullable fields such as score
 * and the stage minutes may be null.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Only soundEventCount, snoreCount and speechCount (default 0) and healthAnalysisJson (default
 * null) may be left out by callers. Every other argument, including the nullable
 * healthAdviceSummary, has no default and must be passed.
 */
data class SleepReportSyncBody(
    val clientReportId: Long,
    val sessionId: Long,
    val mode: String,
    val reportLevel: String,
    val qualityGrade: String,
    val qualityReasonCode: String?,
    val scoreAvailable: Boolean,
    val stableMetricAvailable: Boolean,
    val includeInTrends: Boolean,
    val sleepStartTime: Long,
    val sleepEndTime: Long,
    val durationMinutes: Int,
    val recordDurationMinutes: Int,
    val fallAsleepMinutes: Int?,
    val signalCoveragePercent: Int,
    val stableAssessmentCoveragePercent: Int,
    val sleepOnsetDetected: Boolean,
    val unknownMinutes: Int,
    val validSignalMinutes: Int,
    val bedCoupledMinutes: Int,
    val maxSignalGapMinutes: Int,
    val algorithmVersion: String,
    val reportSchemaVersion: Int,
    val timezone: String,
    val localSleepDate: String,
    val score: Int?,
    val sleepEfficiency: Int?,
    val deepMinutes: Int?,
    val lightMinutes: Int?,
    val awakeMinutes: Int?,
    val avgNoiseDb: Int,
    val maxNoiseDb: Int,
    val phoneUsageCount: Int,
    val soundEventCount: Int = 0,
    val snoreCount: Int = 0,
    val speechCount: Int = 0,
    val healthAnalysisJson: String? = null,
    val healthAdviceSummary: String?,
    val healthDataConfidence: String,
    val summary: String
)
