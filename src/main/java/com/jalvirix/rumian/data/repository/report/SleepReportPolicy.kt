/*
 * Turns a finished session's measurements into a SleepReportDecision. decide first grades quality
 * from signal coverage and the longest gap. It then picks the level, which for nights needs a
 * trend-eligible quality. Next it checks stable-metric availability, which needs a non-SESSION
 * level, and last it picks a reason code. The steps must stay in this order because each later
 * value reads the earlier ones. The function only reads its arguments and these constants and
 * keeps no state.
 */
package com.jalvirix.rumian.data.repository.report

/**
 * 报告生成的集中决策。
 *
 * 分级口径：
 * - [SleepReportLevel.BASIC]：记录时长达到基础报告门槛；
 * - [SleepReportLevel.SESSION]：未达到基础报告门槛；
 * - [SleepReportLevel.FULL]：是否达到展示总分、结构、夜间趋势的完整门槛；
 * - [SleepReportQuality]：是否可参与夜间趋势。
 */
object SleepReportPolicy {
    const val REPORT_SCHEMA_VERSION = 3
    const val ALGORITHM_VERSION = "phone-motion-v2.4-gap-infer"

    /**
     * Within decide this only selects the RECORD_TOO_SHORT reason; it never changes the level.
     */
    const val MIN_SAVED_SESSION_MINUTES = 5
    const val NAP_REPORT_MIN_MINUTES = 20
    const val NIGHT_BASIC_REPORT_MIN_MINUTES = 20
    const val NIGHT_FULL_REPORT_MIN_MINUTES = 90
    const val NIGHT_FULL_SLEEP_MIN_MINUTES = 60

    const val MIN_SIGNAL_COVERAGE = 0.20f
    const val METRIC_SIGNAL_COVERAGE = 0.50f
    const val HIGH_SIGNAL_COVERAGE = 0.70f

    // HIGH 档质量允许的最大信号缺口
    const val HIGH_QUALITY_MAX_GAP_MINUTES = 10
    // 稳定指标允许的最大信号缺口
    const val PARTIAL_STABLE_MAX_GAP_MINUTES = 30
    // MEDIUM 档质量与 FULL 报告允许的最大信号缺口
    const val FULL_REPORT_MAX_GAP_MINUTES = 15

    const val NAP_STABLE_MIN_BED_MINUTES = 10
    const val NAP_STABLE_MIN_COVERAGE = 0.30f
    const val NIGHT_STABLE_MIN_BED_MINUTES = 15
    const val NIGHT_STABLE_MIN_COVERAGE = 0.20f
    const val NIGHT_FULL_STABLE_MIN_BED_MINUTES = 30
    const val NIGHT_FULL_STABLE_MIN_COVERAGE = 0.25f

    fun decide(
        isNap: Boolean,
        recordMinutes: Int,
        sleepMinutes: Int,
        sleepOnsetDetected: Boolean,
        signalCoverage: Float,
        // 用于 FULL 分级与稳定指标判定
        stableAssessmentCoverage: Float,
        bedCoupledMinutes: Int,
        maxSignalGapMinutes: Int
    ): SleepReportDecision {
        // Checks run top-down: coverage 0.8 with a 12-minute gap fails HIGH (gap over 10) but
        // lands in MEDIUM (at least 0.5, gap at most 15), while coverage 0.8 with a 20-minute gap
        // drops to LOW.
        val quality = when {
            signalCoverage >= HIGH_SIGNAL_COVERAGE && maxSignalGapMinutes <= HIGH_QUALITY_MAX_GAP_MINUTES -> SleepReportQuality.HIGH
            signalCoverage >= METRIC_SIGNAL_COVERAGE && maxSignalGapMinutes <= FULL_REPORT_MAX_GAP_MINUTES -> SleepReportQuality.MEDIUM
            signalCoverage >= MIN_SIGNAL_COVERAGE -> SleepReportQuality.LOW
            else -> SleepReportQuality.INSUFFICIENT
        }

        // Naps never reach FULL and stop at BASIC once recorded for 20 minutes. A night needs
        // every FULL condition together: 120 record minutes, 70 sleep minutes and MEDIUM quality
        // still fall to BASIC if bed-coupled minutes are 25 (under 30).
        val level = when {
            isNap && recordMinutes >= NAP_REPORT_MIN_MINUTES -> SleepReportLevel.BASIC
            isNap -> SleepReportLevel.SESSION
            recordMinutes >= NIGHT_FULL_REPORT_MIN_MINUTES &&
                sleepMinutes >= NIGHT_FULL_SLEEP_MIN_MINUTES &&
                sleepOnsetDetected &&
                quality.isTrendEligible() &&
                maxSignalGapMinutes <= FULL_REPORT_MAX_GAP_MINUTES &&
                bedCoupledMinutes >= NIGHT_FULL_STABLE_MIN_BED_MINUTES &&
                stableAssessmentCoverage >= NIGHT_FULL_STABLE_MIN_COVERAGE -> SleepReportLevel.FULL
            recordMinutes >= NIGHT_BASIC_REPORT_MIN_MINUTES -> SleepReportLevel.BASIC
            else -> SleepReportLevel.SESSION
        }

        // Also returned as scoreAvailable, so a score exists only for FULL night reports.
        val includeInNightTrends = !isNap && level == SleepReportLevel.FULL && quality.isTrendEligible()
        // Needs a level above SESSION, so any session recorded for under 20 minutes never gets
        // stable metrics. LOW quality can still qualify, since only 0.20 coverage and a 30-minute
        // gap are required here.
        val stableMetricAvailable = sleepOnsetDetected &&
            level != SleepReportLevel.SESSION &&
            signalCoverage >= MIN_SIGNAL_COVERAGE &&
            maxSignalGapMinutes <= PARTIAL_STABLE_MAX_GAP_MINUTES &&
            (if (isNap) {
                // 小睡与夜间使用各自的稳定指标门槛
                bedCoupledMinutes >= NAP_STABLE_MIN_BED_MINUTES && stableAssessmentCoverage >= NAP_STABLE_MIN_COVERAGE
            } else {
                bedCoupledMinutes >= NIGHT_STABLE_MIN_BED_MINUTES && stableAssessmentCoverage >= NIGHT_STABLE_MIN_COVERAGE
            })

        // The first matching reason wins, so the order sets priority: a 3-minute record reports
        // RECORD_TOO_SHORT even with no signal. The code tells why a fuller report was missed, not
        // the chosen level, so a BASIC night can carry RECORD_UNDER_90_MINUTES.
        val reasonCode = when {
            recordMinutes < MIN_SAVED_SESSION_MINUTES -> "RECORD_TOO_SHORT"
            signalCoverage < MIN_SIGNAL_COVERAGE -> "SIGNAL_COVERAGE_INSUFFICIENT"
            // A gap over 15 minutes is reported ahead of low coverage or missing onset, even
            // though stable metrics tolerate gaps up to 30.
            maxSignalGapMinutes > FULL_REPORT_MAX_GAP_MINUTES -> "SIGNAL_GAP_TOO_LONG"
            signalCoverage < METRIC_SIGNAL_COVERAGE -> "SIGNAL_COVERAGE_LOW"
            !sleepOnsetDetected -> "SLEEP_ONSET_NOT_DETECTED"
            !isNap && recordMinutes < NIGHT_FULL_REPORT_MIN_MINUTES -> "RECORD_UNDER_90_MINUTES"
            !isNap && sleepMinutes < NIGHT_FULL_SLEEP_MIN_MINUTES -> "SLEEP_DURATION_UNDER_60_MINUTES"
            // Reached only by nights with at least 90 record and 60 sleep minutes; the negated
            // comparison also counts a NaN coverage as insufficient.
            !isNap && recordMinutes >= NIGHT_FULL_REPORT_MIN_MINUTES && (
                bedCoupledMinutes < NIGHT_FULL_STABLE_MIN_BED_MINUTES ||
                    !(stableAssessmentCoverage >= NIGHT_FULL_STABLE_MIN_COVERAGE)
                ) -> "BED_COUPLING_INSUFFICIENT"
            // A nap of 5 to 19 minutes gets the same RECORD_TOO_SHORT code as one under 5, but
            // only after passing the shared signal and onset checks.
            isNap && recordMinutes < NAP_REPORT_MIN_MINUTES -> "RECORD_TOO_SHORT"
            !stableMetricAvailable -> "BED_COUPLING_INSUFFICIENT"
            else -> "OK"
        }

        return SleepReportDecision(
            level = level,
            quality = quality,
            reasonCode = reasonCode,
            scoreAvailable = includeInNightTrends,
            stableMetricAvailable = stableMetricAvailable,
            includeInNightTrends = includeInNightTrends
        )
    }
}
