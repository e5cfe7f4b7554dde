package com.jalvirix.rumian.capability.playback.session

/**
 * What stopping a sleep session gave: a report, a record too short for one, or no session at all.
 */
sealed interface StopSleepReportResult {
    data class ReportGenerated(val reportId: Long) : StopSleepReportResult

    data class ReportSkippedDurationTooShort(
        val recordDurationMinutes: Int,
        val minRequiredMinutes: Int
    ) : StopSleepReportResult

    data object NoActiveSession : StopSleepReportResult
}
