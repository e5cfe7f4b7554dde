/*
 * Holds one sleep session's finished report values as an immutable draft and maps them onto a
 * SleepReportEntity row for storage. Most fields pass through unchanged under the same names, but
 * the two coverage fractions become whole percentages, and the version fields are filled in by the
 * mapping rather than carried by the draft. The mapping reads only the draft's own fields, so the
 * same draft always yields the same row.
 */
package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * createdAtMillis is taken from the system clock when the draft is constructed, not when toEntity
 * runs, so a delayed save keeps the construction time and copy() keeps it too unless it is
 * overridden.
 */
data class SleepReportDraft(
    val sessionId: Long,
    val score: Int,
    val mode: String,
    val reportLevel: String,
    val qualityGrade: String,
    val qualityReasonCode: String,
    val scoreAvailable: Boolean,
    val stableMetricAvailable: Boolean,
    val includeInTrends: Boolean,
    val summary: String,
    val fellAsleepAtMillis: Long,
    val wokeUpAtMillis: Long,
    val recordDurationMinutes: Int,
    val durationMinutes: Int,
    val fallAsleepMinutes: Int,
    val sleepEfficiency: Int,
    val deepMinutes: Int,
    val lightMinutes: Int,
    val awakeMinutes: Int,
    val compareText: String?,
    val phoneTurnSummary: String,
    val noiseSummary: String,
    val playRecordSummary: String,
    val healthSummary: String,
    val wakeUpCount: Int,
    val phoneUsageCount: Int,
    val noiseEventCount: Int,
    val avgNoiseDb: Int,
    val maxNoiseDb: Int,
    val motionEventCount: Int,
    val signalCoverage: Float,
    val stableAssessmentCoverage: Float,
    val sleepOnsetDetected: Boolean,
    val unknownMinutes: Int,
    val validSignalMinutes: Int,
    val bedCoupledMinutes: Int,
    val maxSignalGapMinutes: Int,
    val timezone: String,
    val localSleepDate: String,
    val createdAtMillis: Long = System.currentTimeMillis(),
) {
    /**
     * Each call stamps the row with the fixed algorithmVersion and reportSchemaVersion 3, whatever
     * engine produced the draft.
     */
    fun toEntity(): SleepReportEntity {
        // Each coverage fraction is clamped to 0..1, multiplied by 100 and rounded to the nearest
        // integer. For example, 0.874 becomes 87, 1.3 becomes 100 and -0.2 becomes 0. A NaN
        // coverage is not changed by the clamp and makes roundToInt throw, so callers must pass a
        // real number.
        return SleepReportEntity(
            sessionId = sessionId,
            score = score,
            mode = mode,
            reportLevel = reportLevel,
            qualityGrade = qualityGrade,
            qualityReasonCode = qualityReasonCode,
            scoreAvailable = scoreAvailable,
            stableMetricAvailable = stableMetricAvailable,
            includeInTrends = includeInTrends,
            summary = summary,
            fellAsleepAtMillis = fellAsleepAtMillis,
            wokeUpAtMillis = wokeUpAtMillis,
            durationMinutes = durationMinutes,
            recordDurationMinutes = recordDurationMinutes,
            fallAsleepMinutes = fallAsleepMinutes,
            sleepEfficiency = sleepEfficiency,
            deepMinutes = deepMinutes,
            lightMinutes = lightMinutes,
            awakeMinutes = awakeMinutes,
            compareText = compareText,
            phoneTurnSummary = phoneTurnSummary,
            noiseSummary = noiseSummary,
            playRecordSummary = playRecordSummary,
            healthSummary = healthSummary,
            avgNoiseDb = avgNoiseDb,
            maxNoiseDb = maxNoiseDb,
            phoneUsageCount = phoneUsageCount,
            signalCoveragePercent = (signalCoverage.coerceIn(0f, 1f) * 100f).roundToInt(),
            stableAssessmentCoveragePercent = (stableAssessmentCoverage.coerceIn(0f, 1f) * 100f).roundToInt(),
            sleepOnsetDetected = sleepOnsetDetected,
            unknownMinutes = unknownMinutes,
            validSignalMinutes = validSignalMinutes,
            bedCoupledMinutes = bedCoupledMinutes,
            maxSignalGapMinutes = maxSignalGapMinutes,
            algorithmVersion = "phone-motion-v2.4-gap-infer",
            reportSchemaVersion = 3,
            timezone = timezone,
            localSleepDate = localSleepDate,
            createdAtMillis = createdAtMillis,
        )
    }
}
