/*
 * Holds a session id, end reason and user end time so that one invocation finishes that session
 * and returns its report result through the session manager's report repository.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.data.repository.report.FinishSessionReportResult

private class StopAndBuildReportFinishResult(
    private val sessionManager: SleepSessionManager,
    private val resolvedSessionId: Long,
    private val endReason: String,
    private val userEndTimeMillis: Long,
) {
    /**
     * Each call goes to the repository again with the same stored arguments, and nothing is cached
     * here.
     */
    suspend operator fun invoke(): FinishSessionReportResult {
        return sessionManager.sleepReportRepository.finishSessionAndGenerateReportResult(
            sessionId = resolvedSessionId,
            endReason = endReason,
            userEndTimeMillis = userEndTimeMillis,
        )
    }
}
