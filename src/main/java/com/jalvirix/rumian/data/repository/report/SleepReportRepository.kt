/*
 * Keeps sleep sessions, their live runtime snapshot, monitoring gaps, audio clips and reports in
 * the Room database, and turns a finished session into a report. A session starts ACTIVE with all
 * of its start times set from one clock reading. While it is open, its alarm and playback target
 * can be edited, and saveRuntimeState or touchRuntimeState keep its heartbeat fresh.
 * finishSessionAndGenerateReportResult closes it under a mutex and then takes one of three paths:
 * it reuses an existing report, it skips the report for a short record, or it feeds samples, audio
 * events, gaps and an earlier comparable session to the report engine and saves the session and
 * report in one transaction. After a report is built, cloud sync is queued and stored audio clips
 * are pruned; most other members pass straight through to a DAO.
 */
package com.jalvirix.rumian.data.repository.report

import androidx.room.withTransaction

import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioRetentionPolicy
import com.jalvirix.rumian.core.database.AppDatabase
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao
import com.jalvirix.rumian.core.database.dao.SleepReportDao
import com.jalvirix.rumian.core.database.dao.SleepRitualRecordDao
import com.jalvirix.rumian.core.database.dao.SleepSessionDao
import com.jalvirix.rumian.core.database.dao.SleepSessionRuntimeDao
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionRuntimeEntity
import com.jalvirix.rumian.data.repository.report.engine.SleepReportEngine
import com.jalvirix.rumian.data.repository.report.engine.SleepReportInput
import com.jalvirix.rumian.feature.home.SleepLaunchRequest

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * One instance is injected everywhere, so all callers share the same finishSessionMutex. Several
 * DAOs are internal, so code in the same module can use them directly, without that lock.
 */
@Singleton
class SleepReportRepository @Inject constructor(
    private val database: AppDatabase,
    internal val sleepSessionDao: SleepSessionDao,
    internal val sleepReportDao: SleepReportDao,
    private val sleepMonitorSampleDao: SleepMonitorSampleDao,
    internal val sleepMonitorGapDao: SleepMonitorGapDao,
    internal val sleepSessionRuntimeDao: SleepSessionRuntimeDao,
    private val sleepAudioEventDao: SleepAudioEventDao,
    private val sleepRitualRecordDao: SleepRitualRecordDao,
    private val sleepReportEngine: SleepReportEngine,
    private val sleepReportCloudSyncer: SleepReportCloudSyncer,
    private val sleepAudioRetentionPolicy: SleepAudioRetentionPolicy
) {
    /**
     * Guards finishSessionAndGenerateReportResult and the read-then-write updates of an open
     * session, so a late update cannot write back a session that was finished meanwhile; other
     * writes to sessions and runtime state do not take this lock.
     */
    private val finishSessionMutex = Mutex()

    /**
     * Start, user start, monitor start and heartbeat all take the same clock reading. The ritual
     * run is attached only after the insert, because it needs the generated session id; the new
     * row id is returned.
     */
    suspend fun createSession(
        mode: String,
        contentType: Int?,
        contentId: Long?,
        contentTitle: String?,
        mixTrackSnapshotJson: String?,
        alarmEnabled: Boolean,
        alarmHour24: Int?,
        alarmMinute: Int?,
        napMinutes: Int?
    ): Long {
        val now = System.currentTimeMillis()
        val sessionId = sleepSessionDao.insert(
            SleepSessionEntity(
                startTimeMillis = now,
                mode = mode,
                contentType = contentType,
                contentId = contentId,
                contentTitle = contentTitle,
                mixTrackSnapshotJson = mixTrackSnapshotJson,
                alarmEnabled = alarmEnabled,
                alarmHour24 = alarmHour24,
                alarmMinute = alarmMinute,
                napMinutes = napMinutes,
                userStartTimeMillis = now,
                monitorStartTimeMillis = now,
                status = "ACTIVE",
                lastHeartbeatTimeMillis = now
            )
        )
        attachLatestRitualRunToSession(
            sessionId = sessionId,
            sessionStartMillis = now
        )
        return sessionId
    }

    /**
     * The search window opens RITUAL_ATTACH_WINDOW_MS (six hours) before the session start: a
     * start at 08:00 looks back to 02:00. When the DAO finds no run, the method returns without
     * writing anything.
     */
    private suspend fun attachLatestRitualRunToSession(
        sessionId: Long,
        sessionStartMillis: Long
    ) {
        val notBeforeMillis = sessionStartMillis - RITUAL_ATTACH_WINDOW_MS
        val runId = sleepRitualRecordDao.findLatestUnboundRunIdBeforeSession(
            sessionStartMillis = sessionStartMillis,
            windowStartMillis = notBeforeMillis
        ) ?: return
        sleepRitualRecordDao.attachRunToSession(
            runId = runId,
            sessionId = sessionId,
            updatedAtMillis = System.currentTimeMillis()
        )
    }

    suspend fun getLatestActiveSession(): SleepSessionEntity? {
        return sleepSessionDao.getLatestActiveSession()
    }

    suspend fun getActiveSessions(): List<SleepSessionEntity> {
        return sleepSessionDao.getActiveSessions()
    }

    /**
     * Every other active session gets the current time as its end time, together with the given
     * reason.
     */
    suspend fun closeOtherActiveSessions(keepSessionId: Long, endReason: String) {
        sleepSessionDao.closeOtherActiveSessions(
            keepSessionId = keepSessionId,
            endTimeMillis = System.currentTimeMillis(),
            endReason = endReason
        )
    }

    /**
     * Holds the finish mutex across the read and the write, so a concurrent finish cannot be
     * overwritten by a stale copy that lacks end times. A missing or already ended session is
     * ignored silently.
     */
    suspend fun updateSessionAlarm(
        sessionId: Long,
        request: SleepLaunchRequest
    ) { finishSessionMutex.withLock {
        val current = sleepSessionDao.getById(sessionId) ?: return
        // A session counts as ended if either its user end time or its end time is set.
        if (current.userEndTimeMillis != null || current.endTimeMillis != null) return
        sleepSessionDao.update(
            current.copy(
                alarmEnabled = request.alarmEnabled,
                alarmHour24 = request.alarmHour24,
                alarmMinute = request.alarmMinute,
                napMinutes = request.napMinutes
            )
        )
    } }

    /**
     * Uses the same lock and the same ended-session check as updateSessionAlarm, and rewrites only
     * the content fields and the mix snapshot.
     */
    suspend fun updateSessionPlaybackTarget(
        sessionId: Long,
        request: SleepLaunchRequest
    ) { finishSessionMutex.withLock {
        val current = sleepSessionDao.getById(sessionId) ?: return
        if (current.userEndTimeMillis != null || current.endTimeMillis != null) return
        val nextContentType = request.recommendTargetType
        val nextContentId = request.recommendContentId
        // The title is trimmed and a blank title becomes null, so "  " and a missing title compare
        // equal.
        val nextContentTitle = request.title?.trim().orEmpty().ifBlank { null }
        // When all four fields already match, no write is made.
        if (
            current.contentType == nextContentType &&
            current.contentId == nextContentId &&
            current.contentTitle == nextContentTitle &&
            current.mixTrackSnapshotJson == request.mixTrackSnapshotJson
        ) {
            return
        }
        sleepSessionDao.update(
            current.copy(
                contentType = nextContentType,
                contentId = nextContentId,
                contentTitle = nextContentTitle,
                mixTrackSnapshotJson = request.mixTrackSnapshotJson
            )
        )
    } }

    /**
     * Refreshes the session's heartbeat and replaces the single runtime snapshot. A null request
     * clears every launch field and sets alarmEnabled to false.
     */
    suspend fun saveRuntimeState(
        sessionId: Long,
        startTimeMillis: Long,
        request: SleepLaunchRequest?,
        monitoringActive: Boolean,
        playbackActive: Boolean,
        audioMonitoringEnabled: Boolean? = null
    ) {
        val now = System.currentTimeMillis()
        val existing = sleepSessionRuntimeDao.getCurrent()
        // An explicit value wins. Otherwise the flag carries over only from a snapshot that
        // belongs to this same session; otherwise it is false. For example, moving from session 7
        // to session 8 with null resets the flag to false.
        val nextAudioMonitoringEnabled =
            audioMonitoringEnabled
                ?: existing?.takeIf { it.activeSessionId == sessionId }?.audioMonitoringEnabled
                ?: false
        sleepSessionDao.updateLastHeartbeatTime(sessionId, now)
        sleepSessionRuntimeDao.upsert(
            SleepSessionRuntimeEntity(
                activeSessionId = sessionId,
                sessionStartTimeMillis = startTimeMillis,
                lastActiveTimeMillis = now,
                monitoringActive = monitoringActive,
                playbackActive = playbackActive,
                audioMonitoringEnabled = nextAudioMonitoringEnabled,
                mode = request?.mode?.name,
                alarmEnabled = request?.alarmEnabled ?: false,
                alarmHour24 = request?.alarmHour24,
                alarmMinute = request?.alarmMinute,
                napMinutes = request?.napMinutes,
                recommendTargetType = request?.recommendTargetType,
                recommendContentId = request?.recommendContentId,
                assistantKind = request?.assistantKind?.name,
                title = request?.title,
                subtitle = request?.subtitle,
                cover = request?.cover,
                coverResourceType = request?.coverResourceType,
                coverResourceId = request?.coverResourceId,
                coverVersion = request?.coverVersion,
                audioUrl = request?.audioUrl,
                mixTrackSnapshotJson = request?.mixTrackSnapshotJson
            )
        )
    }

    /**
     * Does nothing when there is no snapshot. Otherwise it stamps the same time on the owning
     * session's heartbeat (if one is set) and on lastActiveTimeMillis, keeping every other field.
     */
    suspend fun touchRuntimeState() {
        val current = sleepSessionRuntimeDao.getCurrent() ?: return
        val now = System.currentTimeMillis()
        current.activeSessionId?.let { sleepSessionDao.updateLastHeartbeatTime(it, now) }
        sleepSessionRuntimeDao.upsert(current.copy(lastActiveTimeMillis = now))
    }

    suspend fun getRuntimeState(): SleepSessionRuntimeEntity? {
        return sleepSessionRuntimeDao.getCurrent()
    }

    suspend fun clearRuntimeState() {
        sleepSessionRuntimeDao.clear()
    }

    /**
     * A closed gap shorter than 30 s is dropped. For example, start 1000 and end 20000 gives 19000
     * < 30000, so nothing is stored. An end before the start is raised to the start, giving length
     * zero, so it is dropped too. An open gap (null end) is always recorded.
     */
    suspend fun markSamplingGap(
        sessionId: Long,
        startTimeMillis: Long,
        endTimeMillis: Long?,
        reason: String?
    ) {
        val normalizedEndTimeMillis = endTimeMillis?.coerceAtLeast(startTimeMillis)
        if (
            normalizedEndTimeMillis != null &&
            normalizedEndTimeMillis - startTimeMillis < MIN_MONITOR_INTERRUPTION_GAP_MILLIS
        ) {
            return
        }
        // Earlier open gaps are closed before the insert. They take the new gap's end time, or the
        // current time when the new gap is open.
        if (sleepMonitorGapDao.getLatestOpenGap(sessionId) != null) {
            sleepMonitorGapDao.closeOpenGaps(
                sessionId = sessionId,
                endTimeMillis = normalizedEndTimeMillis
                    ?: System.currentTimeMillis()
            )
        }
        sleepMonitorGapDao.insert(
            SleepMonitorGapEntity(
                sessionId = sessionId,
                startTimeMillis = startTimeMillis,
                endTimeMillis = normalizedEndTimeMillis,
                reason = reason.orEmpty()
            )
        )
    }

    /**
     * The default end time is read at each call, not once.
     */
    suspend fun closeSamplingGap(
        sessionId: Long,
        endTimeMillis: Long = System.currentTimeMillis()
    ) {
        sleepMonitorGapDao.closeOpenGaps(
            sessionId = sessionId,
            endTimeMillis = endTimeMillis
        )
    }

    suspend fun updateLastSampleTime(sessionId: Long, sampleTimeMillis: Long) {
        sleepSessionDao.updateLastSampleTime(sessionId, sampleTimeMillis)
    }

    /**
     * Reduces the detailed result to a report id. Both a missing session and a record that is too
     * short give null.
     */
    suspend fun finishSessionAndGenerateReport(sessionId: Long, endReason: String): Long? {
        val result = finishSessionAndGenerateReportResult(sessionId, endReason)
        return when (result) {
            is FinishSessionReportResult.Generated -> result.reportId
            FinishSessionReportResult.NoSession,
            is FinishSessionReportResult.SkippedDurationTooShort -> null
        }
    }

    /**
     * The whole body runs under finishSessionMutex, so two finishes of the same session, or a
     * finish and an open-session edit, never interleave their reads and writes.
     */
    suspend fun finishSessionAndGenerateReportResult(
        sessionId: Long,
        endReason: String,
        userEndTimeMillis: Long = System.currentTimeMillis()
    ): FinishSessionReportResult = finishSessionMutex.withLock {
        val session = sleepSessionDao.getById(sessionId)
            ?: return@withLock FinishSessionReportResult.NoSession
        // A user start of zero or less counts as unset. The display start then falls back to the
        // monitor start, then to the original start time.
        val userStartTimeMillis = session.userStartTimeMillis.takeIf { it > 0L }
        val displayStartTimeMillis = userStartTimeMillis
            ?: session.monitorStartTimeMillis
            ?: session.startTimeMillis
        val existingReport = sleepReportDao.getBySessionId(sessionId)
        // When a report already exists, the session is closed again but the report is not rebuilt.
        // The report's wake time is kept unless it lies before the start. For example, with a
        // start at 22:00 and a stored wake time of 06:00, the end is 06:00 whatever
        // userEndTimeMillis says.
        if (existingReport != null) {
            val normalizedEndTimeMillis = existingReport.wokeUpAtMillis.takeIf { existingEnd ->
                existingEnd >= displayStartTimeMillis
            } ?: userEndTimeMillis.coerceAtLeast(displayStartTimeMillis)
            val duration = calculateRecordDurationMinutes(
                startTimeMillis = displayStartTimeMillis,
                endTimeMillis = normalizedEndTimeMillis
            )
            // The session update and the runtime clear commit together or not at all.
            database.withTransaction {
                sleepSessionDao.update(
                    session.copy(
                        startTimeMillis = displayStartTimeMillis,
                        userStartTimeMillis = displayStartTimeMillis,
                        monitorStartTimeMillis = displayStartTimeMillis,
                        userEndTimeMillis = normalizedEndTimeMillis,
                        monitorEndTimeMillis = normalizedEndTimeMillis,
                        endTimeMillis = normalizedEndTimeMillis,
                        durationMinutes = duration,
                        endReason = endReason,
                        status = "FINISHED",
                        lastHeartbeatTimeMillis = normalizedEndTimeMillis
                    )
                )
                sleepSessionRuntimeDao.clear()
            }
            // Sync is queued again for the existing id, and the same id is returned as Generated.
            sleepReportCloudSyncer.enqueue(existingReport.id)
            return@withLock FinishSessionReportResult.Generated(
                reportId = existingReport.id
            )
        }
        // An end before the start is raised to the start, so the duration becomes zero rather than
        // negative.
        val normalizedEndTimeMillis = userEndTimeMillis.coerceAtLeast(displayStartTimeMillis)
        val durationMillis = (
            normalizedEndTimeMillis - displayStartTimeMillis
        ).coerceAtLeast(0L)
        val durationMinutes = calculateRecordDurationMinutes(
            startTimeMillis = displayStartTimeMillis,
            endTimeMillis = normalizedEndTimeMillis
        )
        // Only the WAKE_ALARM reason stamps the wake-trigger time at the end time; any other
        // reason keeps what the session already had.
        val wakeTriggeredAtMillis = if (endReason == "WAKE_ALARM") {
            normalizedEndTimeMillis
        } else {
            session.wakeTriggeredAtMillis
        }
        // fellAsleepAtMillis starts at the display start. On the report path, the engine's value
        // replaces it later.
        val closedSession = session.copy(
            startTimeMillis = displayStartTimeMillis,
            userStartTimeMillis = displayStartTimeMillis,
            monitorStartTimeMillis = displayStartTimeMillis,
            fellAsleepAtMillis = displayStartTimeMillis,
            userEndTimeMillis = normalizedEndTimeMillis,
            wakeTriggeredAtMillis = wakeTriggeredAtMillis,
            monitorEndTimeMillis = normalizedEndTimeMillis,
            endTimeMillis = normalizedEndTimeMillis,
            durationMinutes = durationMinutes,
            endReason = endReason,
            status = "FINISHED",
            lastHeartbeatTimeMillis = normalizedEndTimeMillis
        )
        // Records under five minutes are closed without a report. For example, 22:00:00 to
        // 22:04:30 is 270000 ms < 300000, so the session is saved as FINISHED with 4 minutes.
        if (durationMillis < MIN_SLEEP_DURATION_MILLIS) {
            database.withTransaction {
                sleepSessionDao.update(closedSession)
                sleepSessionRuntimeDao.clear()
            }
            return@withLock FinishSessionReportResult.SkippedDurationTooShort(
                recordDurationMinutes = durationMinutes
            )
        }
        // These reads happen outside any transaction, while the stored session row is still
        // unchanged.
        val samples = sleepMonitorSampleDao.getBySessionId(sessionId)
        val audioEvents = sleepAudioEventDao.getBySessionId(sessionId)
        val gaps = sleepMonitorGapDao.getBySessionId(sessionId)
        val previousSession = sleepSessionDao.getPreviousComparableSession(
            sessionId = sessionId,
            mode = session.mode
        )
        // The engine receives the closed copy, not the stored row, with the normalized end time as
        // its current time.
        val draft = sleepReportEngine.build(
            SleepReportInput(
                session = closedSession,
                previousSession = previousSession,
                samples = samples,
                audioEvents = audioEvents,
                gaps = gaps,
                nowMillis = normalizedEndTimeMillis
            )
        )
        // Counts worked out by the engine are copied onto the session, so the session and the
        // report agree.
        val reportSession = closedSession.copy(
            fellAsleepAtMillis = draft.fellAsleepAtMillis,
            wakeUpCount = draft.wakeUpCount,
            phoneUsageCount = draft.phoneUsageCount,
            noiseEventCount = draft.noiseEventCount,
            motionEventCount = draft.motionEventCount
        )
        // The value of the transaction block is the result of the report upsert, which becomes the
        // returned report id.
        val reportId = database.withTransaction {
            sleepSessionDao.update(reportSession)
            sleepSessionRuntimeDao.clear()
            sleepReportDao.upsert(draft.toEntity())
        }
        // Sync is queued only after the transaction has committed.
        sleepReportCloudSyncer.enqueue(reportId)
        // Any failure while pruning is swallowed, so the report result is returned regardless.
        runCatching { pruneGlobalAudioStorage() }
        return@withLock FinishSessionReportResult.Generated(
            reportId = reportId
        )
    }

    /**
     * Works in two passes over all playable clips, oldest first. The first pass drops broken
     * references; the second applies the global retention policy.
     */
    private suspend fun pruneGlobalAudioStorage() {
        val snapshot = sleepAudioEventDao.getAllPlayableOldestFirst()
        // Drop clip references whose file is missing or holds no more than 44 bytes.
        snapshot.forEach { event ->
            val path = event.clipFilePath?.trim().orEmpty()
            // Events with no clip path are left as they are.
            if (path.isBlank()) return@forEach
            val file = File(path)
            if (!file.isFile || file.length() <= 44L) {
                sleepAudioEventDao.clearClip(event.id)
            }
        }
        // The list is read again, so the policy sees the state after the first pass. For each
        // event it selects, the file is deleted before its reference is cleared.
        sleepAudioRetentionPolicy
            .selectGlobalClipsToPrune(sleepAudioEventDao.getAllPlayableOldestFirst())
            .forEach { event ->
                sleepAudioRetentionPolicy.deleteClipFile(event.clipFilePath)
                sleepAudioEventDao.clearClip(event.id)
            }
    }

    fun observeReport(reportId: Long): Flow<SleepReportEntity?> {
        return sleepReportDao.observeById(reportId)
    }

    fun observeSession(sessionId: Long): Flow<SleepSessionEntity?> {
        return sleepSessionDao.observeById(sessionId)
    }

    suspend fun getReport(reportId: Long): SleepReportEntity? {
        return sleepReportDao.getById(reportId)
    }

    suspend fun getSession(sessionId: Long): SleepSessionEntity? {
        return sleepSessionDao.getById(sessionId)
    }

    suspend fun getMonitorSamples(sessionId: Long): List<SleepMonitorSampleEntity> {
        return sleepMonitorSampleDao.getBySessionId(sessionId)
    }

    suspend fun getMonitorGaps(sessionId: Long): List<SleepMonitorGapEntity> {
        return sleepMonitorGapDao.getBySessionId(sessionId)
    }

    suspend fun getAudioEvents(sessionId: Long): List<SleepAudioEventEntity> {
        return sleepAudioEventDao.getBySessionId(sessionId)
    }

    fun observeAudioEvents(sessionId: Long): Flow<List<SleepAudioEventEntity>> {
        return sleepAudioEventDao.observeBySessionId(sessionId)
    }

    /**
     * Returns false when the event is missing or when no row was deleted. The clip file is removed
     * only after the row delete succeeds, file errors are swallowed, and the result reflects only
     * the row delete.
     */
    suspend fun deleteAudioEvent(eventId: Long): Boolean {
        val event = sleepAudioEventDao.getById(eventId) ?: return false
        val deleted = sleepAudioEventDao.deleteById(eventId) > 0
        if (deleted) {
            event.clipFilePath?.trim()?.takeIf { it.isNotBlank() }?.let { path ->
                runCatching {
                    File(path).takeIf { it.exists() && it.isFile }?.delete()
                }
            }
        }
        return deleted
    }

    /**
     * Only ritual records the DAO treats as finished for this session are returned.
     */
    suspend fun getRitualRecords(sessionId: Long): List<SleepRitualRecordEntity> {
        return sleepRitualRecordDao.getFinishedBySessionId(sessionId)
    }

    fun observeAllReports(): Flow<List<SleepReportEntity>> {
        return sleepReportDao.observeAll()
    }

    suspend fun getAllReports(): List<SleepReportEntity> {
        return sleepReportDao.getAll()
    }

    fun observeReportsBetween(startMillis: Long, endMillis: Long): Flow<List<SleepReportEntity>> {
        return sleepReportDao.observeBetween(startMillis, endMillis)
    }

    suspend fun getReportsBetween(startMillis: Long, endMillis: Long): List<SleepReportEntity> {
        return sleepReportDao.getBetween(startMillis, endMillis)
    }

    /**
     * Both the date strings and the millisecond bounds go to the DAO unchanged.
     */
    suspend fun getReportsForLocalDatePeriod(
        startDate: String,
        endDate: String,
        startMillis: Long,
        endMillis: Long
    ): List<SleepReportEntity> {
        return sleepReportDao.getForLocalDatePeriod(startDate, endDate, startMillis, endMillis)
    }

    /**
     * The result is rounded down to whole minutes: 5 min 59 s gives 5. An end before the start
     * gives 0.
     */
    private fun calculateRecordDurationMinutes(
        startTimeMillis: Long,
        endTimeMillis: Long
    ): Int {
        val safeEndTimeMillis = endTimeMillis.coerceAtLeast(startTimeMillis)
        val durationMillis = (safeEndTimeMillis - startTimeMillis).coerceAtLeast(0L)
        val durationMinutes = (durationMillis / 60_000L).toInt()
        return durationMinutes.coerceAtLeast(0)
    }

    /**
     * Thresholds: gaps under 30 s are ignored, sessions under 5 min get no report, and ritual runs
     * up to 6 h before the start can be attached.
     */
    private companion object {
        const val MIN_MONITOR_INTERRUPTION_GAP_MILLIS = 30_000L
        const val MIN_SLEEP_DURATION_MILLIS = 5L * 60_000L
        const val RITUAL_ATTACH_WINDOW_MS = 6L * 60L * 60_000L
    }
}
