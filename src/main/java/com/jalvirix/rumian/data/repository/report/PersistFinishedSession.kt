/*
 * Closes open monitor gaps at the end time, stores the given session row unchanged, then clears
 * runtime state.
 */
package com.jalvirix.rumian.data.repository.report

import com.jalvirix.rumian.core.database.entity.SleepSessionEntity

internal suspend fun SleepReportRepository.persistFinishedSession(
    sessionId: Long,
    endTime: Long,
    finishedSessionSeed: SleepSessionEntity
) {
    sleepMonitorGapDao.closeOpenGaps(
        sessionId = sessionId,
        endTimeMillis = endTime
    )
    sleepSessionDao.update(finishedSessionSeed)
    sleepSessionRuntimeDao.clear()
}
