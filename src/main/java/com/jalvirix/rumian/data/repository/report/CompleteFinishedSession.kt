/*
 * Finalizes a sleep session: open monitor gaps are closed at the resolved end, the session row is
 * rewritten only when its status or end timestamps are incomplete, and runtime state is cleared at
 * the end.
 */
package com.jalvirix.rumian.data.repository.report

import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity

internal suspend fun SleepReportRepository.completeFinishedSession(
    sessionId: Long,
    resolvedEnd: Long,
    session: SleepSessionEntity,
    endReason: String,
    fallbackStart: Long,
    existingReport: SleepReportEntity,
    resolvedDuration: Int
) {
    sleepMonitorGapDao.closeOpenGaps(
        sessionId = sessionId,
        endTimeMillis = resolvedEnd
    )
    // A session already FINISHED with both end times set is left as stored, so repeated calls
    // don't overwrite it.
    if (session.status != "FINISHED" || session.userEndTimeMillis == null || session.endTimeMillis == null) {
        // Counts are clamped to zero or more, and the phone usage count and fall-asleep time are
        // taken from the report.
        sleepSessionDao.update(
            session.copy(
                startTimeMillis = fallbackStart,
                endTimeMillis = resolvedEnd,
                durationMinutes = resolvedDuration,
                endReason = session.endReason ?: endReason,
                monitorStartTimeMillis = session.monitorStartTimeMillis ?: fallbackStart,
                userEndTimeMillis = resolvedEnd,
                fellAsleepAtMillis = existingReport.fellAsleepAtMillis,
                wakeUpCount = session.wakeUpCount.coerceAtLeast(0),
                phoneUsageCount = existingReport.phoneUsageCount.coerceAtLeast(0),
                noiseEventCount = session.noiseEventCount.coerceAtLeast(0),
                motionEventCount = session.motionEventCount.coerceAtLeast(0),
                userStartTimeMillis = fallbackStart,
                lastHeartbeatTimeMillis = resolvedEnd,
                status = "FINISHED",
                monitorEndTimeMillis = resolvedEnd
            )
        )
    }
    sleepSessionRuntimeDao.clear()
}
