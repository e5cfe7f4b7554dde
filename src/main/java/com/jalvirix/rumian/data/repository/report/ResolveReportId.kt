/*
 * Returns the session's report id, creating the report when none exists; an existing report
 * short-circuits every write.
 */
package com.jalvirix.rumian.data.repository.report

import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.data.repository.report.engine.SleepReportDraft

internal suspend fun SleepReportRepository.resolveReportId(
    sessionId: Long,
    endTime: Long,
    finishedSession: SleepSessionEntity,
    draft: SleepReportDraft
): Long {
    val existingReport = sleepReportDao.getBySessionId(sessionId)
    if (existingReport != null) {
        return existingReport.id
    }

    // Gaps are closed and the session saved before the insert, so the report is written against a
    // finished session.
    sleepMonitorGapDao.closeOpenGaps(
        sessionId = sessionId,
        endTimeMillis = endTime
    )
    sleepSessionDao.update(finishedSession)

    val insertedId = sleepReportDao.insert(draft.toEntity())
    // A non-positive id means the insert was skipped; fall back to the stored report.
    val reportId = if (insertedId > 0L) {
        insertedId
    } else {
        // If no report can be read back, error throws IllegalStateException and runtime state is
        // not cleared.
        sleepReportDao.getBySessionId(sessionId)?.id
            ?: error("睡眠报告写入冲突且无法读取已存在报告")
    }

    sleepSessionRuntimeDao.clear()
    return reportId
}
