/*
 * Three outcomes of finishing a session report: a generated report id, a skip because the
 * recording was too short (minimum defaults to 5 minutes), or no session found.
 */
package com.jalvirix.rumian.data.repository.report

sealed interface FinishSessionReportResult {
    /**
     * 正常生成。
     */
    data class Generated(val reportId: Long) : FinishSessionReportResult

    /**
     * 录音时长过短，不值得生成报告。
     */
    data class SkippedDurationTooShort(
        val recordDurationMinutes: Int,
        val minRequiredMinutes: Int = 5
    ) : FinishSessionReportResult

    /**
     * 找不到对应的 session，无法生成报告。
     */
    data object NoSession : FinishSessionReportResult
}
