/*
 * Stores what was played during a sleep session: it turns a playback target into a row, closes
 * rows when playback stops and reads back the rows long enough to show. Each write is stamped with
 * the current wall-clock time. After closing, both close paths delete closed rows shorter than the
 * policy's minimum play time, but only when the display policy enables that. Both read methods
 * filter by the same minimum.
 */
package com.jalvirix.rumian.data.repository.report

import com.jalvirix.rumian.capability.playback.sleeprecord.SleepReportPlaybackTarget
import com.jalvirix.rumian.capability.sleepmonitor.config.SleepMonitoringDisplayPolicy
import com.jalvirix.rumian.core.database.dao.SleepSessionPlayRecordDao
import com.jalvirix.rumian.core.database.entity.SleepSessionPlayRecordEntity
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class SleepSessionPlayRecordRepository @Inject constructor(
    private val dao: SleepSessionPlayRecordDao
) {
    suspend fun startOrResume(
        sessionId: Long,
        target: SleepReportPlaybackTarget
    ) {
        val now = System.currentTimeMillis()
        dao.startOrResume(
            record = target.toEntity(
                sessionId = sessionId,
                nowMillis = now
            )
        )
        // The trim runs right after the insert, so the new row is already counted when the DAO
        // keeps 20 rows for this session.
        dao.trimBySession(
            sessionId = sessionId,
            keepCount = 20
        )
    }

    suspend fun close(
        sessionId: Long,
        itemKey: String?,
        target: SleepReportPlaybackTarget?
    ) {
        val now = System.currentTimeMillis()
        // A null itemKey is passed as an empty string. Progress and duration come from the target
        // and are null when no target is given.
        dao.close(
            sessionId = sessionId,
            itemKey = itemKey.orEmpty(),
            nowMillis = now,
            lastProgressSec = target?.lastProgressSec,
            durationSec = target?.durationSec
        )
        // Pruning runs after the close so that the row just closed can be removed. It uses the
        // same threshold that the visible reads below apply.
        if (SleepMonitoringDisplayPolicy.shouldDropTinyPlayRecords) {
            dao.deleteTinyClosedRecords(
                sessionId = sessionId,
                minPlayMs = SleepMonitoringDisplayPolicy.minVisiblePlayRecordMs
            )
        }
    }

    suspend fun finishOpenRecords(sessionId: Long) {
        val now = System.currentTimeMillis()
        // Every active row of the session gets the same end timestamp, and then the same tiny-row
        // pruning as close runs.
        dao.closeAllActiveForSession(
            sessionId = sessionId,
            nowMillis = now
        )
        if (SleepMonitoringDisplayPolicy.shouldDropTinyPlayRecords) {
            dao.deleteTinyClosedRecords(
                sessionId = sessionId,
                minPlayMs = SleepMonitoringDisplayPolicy.minVisiblePlayRecordMs
            )
        }
    }

    suspend fun getVisibleRecords(sessionId: Long): List<SleepSessionPlayRecordEntity> {
        return dao.getVisibleBySession(
            sessionId = sessionId,
            minPlayMs = SleepMonitoringDisplayPolicy.minVisiblePlayRecordMs
        )
    }

    /**
     * This returns a Flow without suspending, unlike getVisibleRecords, and filters by the same
     * minimum play time.
     */
    fun observeVisibleRecords(sessionId: Long): Flow<List<SleepSessionPlayRecordEntity>> {
        return dao.observeVisibleBySession(
            sessionId = sessionId,
            minPlayMs = SleepMonitoringDisplayPolicy.minVisiblePlayRecordMs
        )
    }
}
