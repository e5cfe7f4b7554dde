/*
 * Runs one sleep or nap session at a time, from start to report: it keeps the live request and
 * start time in memory, publishes them through two StateFlows, and mirrors them into the session
 * row and the persisted runtime state held by SleepReportRepository. Starting schedules the wake
 * alarm, creates the session row, saves runtime state, starts the monitoring service and
 * orchestrator, and then launches assistant playback in a background coroutine. The recovery
 * methods rebuild memory from the runtime state or, failing that, from the latest unfinished
 * session, and drop both when the row has already ended. Stopping runs under the same mutex as
 * starting, tears down playback, alarm and monitoring, generates the report and then resets memory
 * through hardClearEndedSessionState. While a session is live, a collector job persists each
 * changed playback snapshot, and top-level helpers translate between playback state, session rows,
 * launch requests and integer target type codes.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer
import com.jalvirix.rumian.capability.sleepmonitor.audio.SoundEventDetector
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.data.repository.content.ContentMentorRepository
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import android.net.Uri
import android.util.Log
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.observability.CrashReporter
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.data.repository.report.FinishSessionReportResult
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import java.util.Locale

/**
 * 睡眠会话状态 + 入睡时间 + 结束入睡，恢复运行态会话
 * 职责：
 * - 持有当前 session 的内存快照
 * - 入睡 / 结束睡眠
 */
@Singleton
class SleepSessionManager @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val mixPlaybackLauncher: MixPlaybackLauncher,
    private val wakeAlarmManager: WakeAlarmManager,
    private val contentCollectionDao: ContentCollectionDao,
    private val soundDao: SoundDao,
    private val audioDao: AudioDao,
    private val contentMentorRepository: ContentMentorRepository,
    private val playbackResourceRepository: PlaybackResourceRepository,
    private val contentBackgroundSoundPreparer: ContentBackgroundSoundPreparer,
    private val mediaCacheManager: MediaCacheManager,
    internal val sleepReportRepository: SleepReportRepository,
    private val sleepMonitorOrchestrator: SleepMonitorOrchestrator,
    private val soundEventDetector: SoundEventDetector,
    private val sleepMonitorServiceController: SleepMonitorServiceController,
) {
    /**
     * The request shown for the running session, or null when no session is held in memory. Start,
     * recovery, alarm updates, background playback, metadata sync and the runtime playback sync
     * all write it, so it can change while a session runs.
     */
    internal val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)
    val currentRequest: StateFlow<SleepLaunchRequest?> = _currentRequest.asStateFlow()
    /**
     * Written only through the setter of currentSessionStartTimeMillis, which turns a non-positive
     * start time into null.
     */
    private val _sessionStartTimeMillis = MutableStateFlow<Long?>(null)
    val sessionStartTimeMillis: StateFlow<Long?> = _sessionStartTimeMillis.asStateFlow()

    /**
     * A SupervisorJob keeps a failing child, such as background playback or the sync collector,
     * from cancelling its siblings. Dispatchers.Main.immediate runs launched work on the main
     * thread, which is where the unsynchronised currentSessionId and start time are read and
     * written.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Holds sessionOperationMutex so a start can never interleave with a stop. If a session is
     * known in memory or persisted and recovery succeeds, the new request is dropped and the
     * recovered session keeps running. If recovery returns false because the stored session had
     * already ended, a fresh session is started.
     */
    suspend fun start(request: SleepLaunchRequest) {
        sessionOperationMutex.withLock {
            // An unfinished session is recovered instead of starting a new one.
            if (currentSessionId != null || sleepReportRepository.getLatestActiveSession() != null) {
                if (recoverActiveSessionIfNeeded()) return@withLock
            }
            // A wake alarm may already have been scheduled inside startInternal before the
            // failure, so it is cancelled when the request enabled one; the error is then rethrown
            // to the caller.
            try {
                startInternal(request)
            } catch (t: Throwable) {
                if (request.alarmEnabled) wakeAlarmManager.cancel()
                throw t
            }
        }
    }

    /**
     * Order matters here: the alarm is scheduled before the request is published, so observers see
     * the real alarm time; the session id is assigned before background playback is launched,
     * because that coroutine compares its id with currentSessionId to detect a replaced session;
     * and runtime state is saved before the monitoring service starts.
     */
    private suspend fun startInternal(request: SleepLaunchRequest) {
        val assistantPlaybackState = playbackManager.state.value
        val hasActiveAssistantPlayback = assistantPlaybackState.hasUsableAssistantPlayback()
        // If content or white noise is already playing, the session adopts it instead of the
        // requested content; for example, a playing meditation turns the request into an audio
        // target with that content's id.
        val assistantRequest = when {
            hasActiveAssistantPlayback -> assistantPlaybackState.toSleepLaunchRequest(request)
            else -> request
        }
        // A single timestamp serves both the nap alarm and the persisted runtime start time, so
        // the two stay consistent.
        val startTime = System.currentTimeMillis()
        val scheduledRequest = scheduleWakeAlarmForSessionStart(
            request = assistantRequest,
            sessionStartTimeMillis = startTime,
        )
        _currentRequest.value = scheduledRequest
        // Existing playback is stopped only when it is not being adopted; adopted playback keeps
        // running through the session start.
        if (!hasActiveAssistantPlayback) {
            playbackManager.stopAll()
        }
        val sessionId = sleepReportRepository.createSession(
            mode = scheduledRequest.mode.name,
            contentType = scheduledRequest.recommendTargetType,
            contentId = scheduledRequest.recommendContentId,
            contentTitle = scheduledRequest.title,
            mixTrackSnapshotJson = scheduledRequest.mixTrackSnapshotJson,
            alarmEnabled = scheduledRequest.alarmEnabled,
            alarmHour24 = scheduledRequest.alarmHour24,
            alarmMinute = scheduledRequest.alarmMinute,
            napMinutes = scheduledRequest.napMinutes,
        )
        currentSessionId = sessionId
        currentSessionStartTimeMillis = startTime
        // playbackActive is true only for adopted playback; playback started in the background is
        // first recorded as inactive and later corrected by the sync job.
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            request = scheduledRequest,
            monitoringActive = true,
            playbackActive = hasActiveAssistantPlayback,
            audioMonitoringEnabled = null,
        )
        sleepMonitorServiceController.ensureServiceRunning(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            restoreIfNeeded = false,
        )
        sleepMonitorOrchestrator.startOrResume(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            writeInitialSampleIfNeeded = true,
        )
        // Applied after monitoring has started, so a new session gets the smart timer unless the
        // user already set one.
        enableSmartStopByDefault()
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
        // Launched without waiting, so start returns once monitoring runs even if resolving or
        // loading the audio is slow or fails.
        if (!hasActiveAssistantPlayback) {
            startAssistantPlaybackInBackground(
                request = scheduledRequest,
                sessionId = sessionId,
                startTimeMillis = currentSessionStartTimeMillis,
            )
        }
    }

    /**
     * A timer that is already active, such as one chosen by the user, is kept as it is.
     */
    private fun enableSmartStopByDefault() {
        if (!playbackManager.timerState.value.isActive) {
            playbackManager.setSmartSleepTimer()
        }
    }

    /**
     * Returns a copy of the request whose alarm fields describe what was actually scheduled. With
     * the alarm disabled, any earlier alarm is cancelled so a stale one cannot ring during this
     * session.
     */
    private fun scheduleWakeAlarmForSessionStart(
        request: SleepLaunchRequest,
        sessionStartTimeMillis: Long,
    ): SleepLaunchRequest {
        if (!request.alarmEnabled) {
            wakeAlarmManager.cancel()
            return request.copy(alarmEnabled = false)
        }
        return when (request.mode) {
            SleepLaunchMode.Nap -> scheduleNapWakeAlarmForSessionStart(
                request = request,
                sessionStartTimeMillis = sessionStartTimeMillis,
            )

            SleepLaunchMode.Sleep -> scheduleSleepWakeAlarmForSessionStart(request)
        }
    }

    /**
     * Schedules the nap alarm relative to the session start and copies the returned trigger time
     * back as local hour and minute. If the manager returns a trigger at 23:30 local time, the
     * copy records hour 23 and minute 30 together with the sanitized nap length.
     */
    private fun scheduleNapWakeAlarmForSessionStart(
        request: SleepLaunchRequest,
        sessionStartTimeMillis: Long,
    ): SleepLaunchRequest {
        val napMinutes = NapDurationPolicy.sanitize(request.napMinutes)
        // A blank or missing title falls back to a fixed nap label.
        val title = request.title?.takeIf { it.isNotBlank() } ?: "小憩唤醒"
        val wakeTime = wakeAlarmManager.scheduleForNapFromStart(
            startTimeMillis = sessionStartTimeMillis,
            napMinutes = napMinutes,
            label = title,
        )
        val localTime = Instant.ofEpochMilli(wakeTime)
            .atZone(ZoneId.systemDefault())
            .toLocalDateTime()
        return request.copy(
            alarmEnabled = true,
            alarmHour24 = localTime.hour,
            alarmMinute = localTime.minute,
            napMinutes = napMinutes,
        )
    }

    /**
     * Guards only start and the stop path; alarm updates, recovery and snooze do not take this
     * lock.
     */
    private val sessionOperationMutex = Mutex()
    /**
     * Null means no session is held in memory. Background coroutines capture the id at launch and
     * compare it with this field, so a session that ended or was replaced meanwhile is not written
     * to.
     */
    private var currentSessionId: Long? = null

    // Non-positive start times are published as "no session".
    private var currentSessionStartTimeMillis: Long = 0L
        set(value) {
            // Example: assigning 0 stores 0 but publishes null, which hardClearEndedSessionState
            // relies on to signal that no session exists.
            field = value
            _sessionStartTimeMillis.value = value.takeIf { it > 0L }
        }
    /**
     * Holds at most one active collector started by startPlaybackRuntimeSync; null or a finished
     * job means no sync is running.
     */
    private var playbackRuntimeSyncJob: Job? = null



    // Without an explicit alarm time the wake alarm defaults to eight hours from now.
    private fun scheduleSleepWakeAlarmForSessionStart(request: SleepLaunchRequest): SleepLaunchRequest {
        // Explicit values are clamped, for example hour 25 becomes 23 and minute 75 becomes 59;
        // the fallback wraps past midnight, so 22:15 gives 06:15.
        val futureWake = LocalTime.now().plusHours(8)
        val wakeHour = request.alarmHour24?.coerceIn(0, 23) ?: futureWake.hour
        val wakeMinute = request.alarmMinute?.coerceIn(0, 59) ?: futureWake.minute
        wakeAlarmManager.scheduleForSleep(
            hour24 = wakeHour,
            minute = wakeMinute,
            label = request.title?.takeIf { it.isNotBlank() } ?: "睡眠唤醒",
        )
        return request.copy(
            alarmEnabled = true,
            alarmHour24 = wakeHour,
            alarmMinute = wakeMinute,
        )
    }

    /**
     * The coroutine resolves display metadata, publishes it, saves it to the session row and
     * runtime state, and then starts playback.
     */
    private fun startAssistantPlaybackInBackground(
        request: SleepLaunchRequest,
        sessionId: Long,
        startTimeMillis: Long,
    ) {
        // A request with no kind, target, id, URL or mix snapshot has nothing to play.
        if (!request.hasAssistantPlaybackTarget()) return
        scope.launch {
            try {
                // Display resolution suspends on database and cache lookups, so the session id is
                // checked afterwards; if the session ended or another started meanwhile, nothing
                // is written.
                val displayRequest = resolveAssistantDisplayRequest(request)
                if (currentSessionId != sessionId) return@launch
                _currentRequest.value = displayRequest
                sleepReportRepository.updateSessionPlaybackTarget(sessionId, displayRequest)
                // Recorded as not playing; the runtime sync job writes the real playback state
                // once playback reports it.
                sleepReportRepository.saveRuntimeState(
                    sessionId = sessionId,
                    startTimeMillis = startTimeMillis,
                    request = displayRequest,
                    monitoringActive = true,
                    playbackActive = false,
                    null,
                )
                startPlaybackOnly(displayRequest)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                Log.w(
                    "SleepSessionManager",
                    "start assistant playback failed: targetType=${request.recommendTargetType}, targetId=${request.recommendContentId}, kind=${request.assistantKind}",
                    error,
                )
                // The failure is recorded with the original, unresolved request, and only if the
                // session is still the current one.
                if (currentSessionId == sessionId) {
                    sleepReportRepository.saveRuntimeState(
                        sessionId = sessionId,
                        startTimeMillis = startTimeMillis,
                        request = request,
                        monitoringActive = true,
                        playbackActive = false,
                        null,
                    )
                }
            } finally {
                // Only the still-current session may refresh the notification.
                if (currentSessionId == sessionId) {
                    sleepMonitorServiceController.refreshNotification()
                }
            }
        }
    }



    /**
     * Returns true when a live session is held in memory afterwards. A session already in memory
     * is only verified; otherwise the runtime state is tried first and then the latest unfinished
     * session. Any source whose row is missing or ended clears runtime state and memory and yields
     * false.
     */
    suspend fun recoverActiveSessionIfNeeded(): Boolean {
        // A session already in memory is kept only while its row exists and has neither a user end
        // time nor an end time.
        currentSessionId?.let { sessionId ->
            val alreadySession = sleepReportRepository.getSession(sessionId)
            if (alreadySession != null && alreadySession.userEndTimeMillis == null && alreadySession.endTimeMillis == null) {
                return true
            }

            sleepReportRepository.clearRuntimeState()
            hardClearEndedSessionState()
            return false
        }

        // Prefer the persisted runtime state; fall back to the latest unfinished session.
        val runtime = sleepReportRepository.getRuntimeState()
        val runtimeSessionId = runtime?.activeSessionId
        val runtimeStartTime = runtime?.sessionStartTimeMillis
        if (runtime != null && runtimeSessionId != null && runtimeStartTime != null) {
            val session = sleepReportRepository.getSession(runtimeSessionId)
            // A missing row or a row with either end time means the runtime state is stale, so it
            // is dropped together with memory.
            if (session?.userEndTimeMillis != null || session?.endTimeMillis != null || session == null) {
                sleepReportRepository.clearRuntimeState()
                hardClearEndedSessionState()
                return false
            }

            currentSessionId = session.id
            currentSessionStartTimeMillis = runtimeStartTime
            // Unlike continueInterruptedSleepRecord, this path restarts monitoring but not
            // assistant playback.
            val recoveredRequest = resolveAssistantDisplayRequest(runtime.toLaunchRequest())
            _currentRequest.value = recoveredRequest
            // The third argument is restoreIfNeeded, passed as true on every recovery path, while
            // a fresh start passes false.
            sleepMonitorServiceController.ensureServiceRunning(session.id, runtimeStartTime, true)
            sleepMonitorOrchestrator.startOrResume(session.id, runtimeStartTime, true)
            enableSmartStopByDefault()
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return true
        }

        // Without runtime state, the latest session without an end is used, if there is one.
        val latestSession = sleepReportRepository.getLatestActiveSession() ?: return false

        if (latestSession.userEndTimeMillis != null || latestSession.endTimeMillis != null) {
            sleepReportRepository.clearRuntimeState()
            hardClearEndedSessionState()
            return false
        }

        currentSessionId = latestSession.id
        // Start time preference: a positive user start, then the monitor start, then the row
        // start. Example: user start 0 and monitor start null select startTimeMillis.
        currentSessionStartTimeMillis = (
            latestSession.userStartTimeMillis.takeIf { it > 0L }
                ?: latestSession.monitorStartTimeMillis
                ?: latestSession.startTimeMillis
        )
        val recoveredRequest = resolveAssistantDisplayRequest(latestSession.toLaunchRequest())
        _currentRequest.value = recoveredRequest
        // Rebuild the runtime state that was missing for this session.
        sleepReportRepository.saveRuntimeState(latestSession.id, currentSessionStartTimeMillis, recoveredRequest, true, false, null)
        sleepMonitorServiceController.ensureServiceRunning(latestSession.id, currentSessionStartTimeMillis, true)
        sleepMonitorOrchestrator.startOrResume(latestSession.id, currentSessionStartTimeMillis, true)
        enableSmartStopByDefault()
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
        return true
    }

    /**
     * Returns a candidate only when no session is in memory and an unfinished one is persisted;
     * with a session in memory it returns null, clearing state first if that session has ended.
     */
    suspend fun getPendingSleepRecordRecovery(): SleepRecordRecoveryCandidate? {
        currentSessionId?.let { sessionId ->
            val session = sleepReportRepository.getSession(sessionId)
            if (session?.userEndTimeMillis != null || session?.endTimeMillis != null || session == null) {
                sleepReportRepository.clearRuntimeState()
                hardClearEndedSessionState()
            }
            return null
        }

        val runtime = sleepReportRepository.getRuntimeState()
        val runtimeSessionId = runtime?.activeSessionId
        val runtimeStartTime = runtime?.sessionStartTimeMillis
        if (runtime != null && runtimeSessionId != null && runtimeStartTime != null) {
            val session = sleepReportRepository.getSession(runtimeSessionId)
            if (session == null || session.userEndTimeMillis != null || session.endTimeMillis != null) {
                sleepReportRepository.clearRuntimeState()
                hardClearEndedSessionState()
                return null
            }
            // Runtime values for mode and title are preferred; the row's values fill in when
            // runtime lacks them.
            return SleepRecordRecoveryCandidate(
                sessionId = session.id,
                startTimeMillis = runtimeStartTime,
                lastActiveTimeMillis = runtime.lastActiveTimeMillis,
                mode = runtime.mode ?: session.mode,
                contentTitle = runtime.title ?: session.contentTitle
            )
        }

        val latestSession = sleepReportRepository.getLatestActiveSession() ?: return null
        // Memory is already empty on this path because currentSessionId was null, so only the
        // runtime state is cleared.
        if (latestSession.userEndTimeMillis != null || latestSession.endTimeMillis != null) {
            sleepReportRepository.clearRuntimeState()
            return null
        }

        // The last active time falls back from the last heartbeat to the last sample and then to
        // the same start time chosen for startTimeMillis.
        return SleepRecordRecoveryCandidate(
            sessionId = latestSession.id,
            startTimeMillis = latestSession.userStartTimeMillis.takeIf { it > 0L }
                ?: latestSession.monitorStartTimeMillis
                ?: latestSession.startTimeMillis,
            lastActiveTimeMillis = latestSession.lastHeartbeatTimeMillis
                ?: latestSession.lastSampleTimeMillis
                ?: (latestSession.userStartTimeMillis.takeIf { it > 0L }
                    ?: latestSession.monitorStartTimeMillis
                    ?: latestSession.startTimeMillis),
            mode = latestSession.mode,
            contentTitle = latestSession.contentTitle
        )
    }



    /**
     * 恢复中断的睡眠记录。
     * 返回 true 表示已成功恢复，false 表示无需恢复或无可恢复记录。
     */
    suspend fun continueInterruptedSleepRecord(): Boolean {
        // Unlike recoverActiveSessionIfNeeded, this does not check the in-memory session first,
        // and it can restart assistant playback when the runtime state recorded playback as
        // active.
        val runtimeState = sleepReportRepository.getRuntimeState()
        val runtimeSessionId = runtimeState?.activeSessionId
        val runtimeSessionStartTime = runtimeState?.sessionStartTimeMillis
        if (runtimeState != null && runtimeSessionId != null && runtimeSessionStartTime != null) {
            val session = sleepReportRepository.getSession(runtimeSessionId)
            if (session == null || session.userEndTimeMillis != null || session.endTimeMillis != null) {
                sleepReportRepository.clearRuntimeState()
                hardClearEndedSessionState()
                return false
            }

            currentSessionId = session.id
            // Assigning the start time also publishes it to sessionStartTimeMillis through the
            // setter.
            currentSessionStartTimeMillis = runtimeSessionStartTime

            val restoredRequest = runtimeState.toLaunchRequest()
            val resolvedRestoredRequest = resolveAssistantDisplayRequest(restoredRequest)
            _currentRequest.value = resolvedRestoredRequest

            sleepMonitorServiceController.ensureServiceRunning(
                sessionId = session.id,
                startTimeMillis = currentSessionStartTimeMillis,
                restoreIfNeeded = true
            )
            sleepMonitorOrchestrator.startOrResume(
                sessionId = session.id,
                startTimeMillis = currentSessionStartTimeMillis,
                writeInitialSampleIfNeeded = true
            )
            enableSmartStopByDefault()
            // Playback resumes only when runtime state said it was active and the request names
            // something to play; a failed restore is reported to the user but still lets this
            // method return true.
            if (runtimeState.playbackActive && resolvedRestoredRequest.hasAssistantPlaybackTarget()) {
                restoreAssistantPlaybackWithoutBlockingSession(resolvedRestoredRequest)
            }
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return true
        }

        // The fallback path rebuilds runtime state from the row and never restarts playback.
        val latestActiveSession = sleepReportRepository.getLatestActiveSession() ?: return false
        if (latestActiveSession.userEndTimeMillis != null || latestActiveSession.endTimeMillis != null) {
            sleepReportRepository.clearRuntimeState()
            hardClearEndedSessionState()
            return false
        }

        currentSessionId = latestActiveSession.id
        currentSessionStartTimeMillis = (
            latestActiveSession.userStartTimeMillis.takeIf { it > 0L }
                ?: latestActiveSession.monitorStartTimeMillis
                ?: latestActiveSession.startTimeMillis
        )

        val restoredRequest = latestActiveSession.toLaunchRequest()
        val resolvedRestoredRequest = resolveAssistantDisplayRequest(restoredRequest)
        _currentRequest.value = resolvedRestoredRequest
        sleepReportRepository.saveRuntimeState(
            sessionId = latestActiveSession.id,
            startTimeMillis = currentSessionStartTimeMillis,
            request = resolvedRestoredRequest,
            monitoringActive = true,
            playbackActive = false,
            audioMonitoringEnabled = null
        )
        sleepMonitorServiceController.ensureServiceRunning(
            sessionId = latestActiveSession.id,
            startTimeMillis = currentSessionStartTimeMillis,
            restoreIfNeeded = true
        )
        sleepMonitorOrchestrator.startOrResume(
            sessionId = latestActiveSession.id,
            startTimeMillis = currentSessionStartTimeMillis,
            writeInitialSampleIfNeeded = true
        )
        enableSmartStopByDefault()
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
        return true
    }

    /**
     * 结束中断的睡眠记录。
     * 返回报告生成结果，调用方可据此进行后续引导（如跳转报告页）。
     */
    suspend fun endInterruptedSleepRecordWithResult(): StopSleepReportResult {
        // Loads the pending candidate into memory so the stop below ends that session; without a
        // candidate, the stop falls back to the in-memory id or the latest active session, or
        // reports no session.
        val recovery = getPendingSleepRecordRecovery()
        if (recovery != null) {
            currentSessionId = recovery.sessionId
            currentSessionStartTimeMillis = recovery.startTimeMillis
        }
        // The end reason distinguishes a stop confirmed from the interruption dialog from other
        // stops in the generated report.
        return stopAndBuildReportWithResult("MANUAL_CONFIRM_FROM_INTERRUPTION_DIALOG")
    }

    /**
     * 返回报告 ID（若有），不区分是否跳过。
     */
    suspend fun endInterruptedSleepRecord(): Long? {
        // Both a missing session and a report skipped for being too short map to null.
        return when (val result = endInterruptedSleepRecordWithResult()) {
            is StopSleepReportResult.ReportGenerated -> result.reportId
            StopSleepReportResult.NoActiveSession -> null
            is StopSleepReportResult.ReportSkippedDurationTooShort -> null
        }
    }

    /**
     * Reflects memory only; a session that is persisted but not yet recovered counts as inactive
     * here.
     */
    fun hasActiveSleepSession(): Boolean {
        return currentSessionId != null
    }

    /**
     * 应用进入前台时调用。
     *
     * 在内部作用域中异步恢复基础运行态。
     */
    fun onAppMovedToForeground() {
        // The session row is checked before anything is restarted, so an ended session is cleared
        // instead of having its service revived.
        scope.launch {
            try {
                val activeId = currentSessionId
                if (activeId != null) {
                    val session = sleepReportRepository.getSession(activeId)
                    if (session == null || session.userEndTimeMillis != null || session.endTimeMillis != null) {
                        sleepReportRepository.clearRuntimeState()
                        hardClearEndedSessionState()
                        return@launch
                    }
                }

                // The orchestrator is told about the foreground move even when no session is held.
                sleepMonitorOrchestrator.onAppForegrounded()
                val startTime = currentSessionStartTimeMillis
                // The service and the sync job are restored only for a session with a positive
                // start time.
                if (activeId != null && startTime > 0L) {
                    sleepMonitorServiceController.ensureServiceRunning(
                        sessionId = activeId,
                        startTimeMillis = startTime,
                        restoreIfNeeded = true
                    )
                    startPlaybackRuntimeSync()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (throwable: Throwable) {
                Log.e("SleepSessionManager", "foreground sleep runtime restore failed", throwable)
                // Failures are logged and recorded as non-fatal rather than crashing the
                // foreground transition.
                CrashReporter.recordNonFatal("sleep_runtime", "app_foreground_restore", throwable)
            }
        }
    }


    /**
     * Refreshes the persisted runtime state only while the in-memory session is still open; no
     * session in memory makes this a no-op.
     */
    suspend fun touchRuntimeHeartbeat() {
        val sessionId = currentSessionId ?: return
        val activeSession = sleepReportRepository.getSession(sessionId)
        // A missing or already ended session drops the runtime state instead of refreshing it.
        if (activeSession == null || activeSession.userEndTimeMillis != null || activeSession.endTimeMillis != null) {
            sleepReportRepository.clearRuntimeState()
            hardClearEndedSessionState()
            return
        }
        sleepReportRepository.touchRuntimeState()
    }

    fun onAppMovedToBackground() {
        // Without a session there is nothing for the orchestrator to move into background mode.
        if (!hasActiveSleepSession()) return
        sleepMonitorOrchestrator.onAppBackgrounded()
    }

    /**
     * Restarts playback for the current request and records whether the restart completed without
     * throwing; without a session id, playback is restarted but nothing is persisted.
     */
    suspend fun resumeCurrentSessionPlayback() {
        val request = _currentRequest.value ?: return
        val resumed = restoreAssistantPlaybackWithoutBlockingSession(request)
        val sessionId = currentSessionId ?: return
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            request = request,
            monitoringActive = true,
            playbackActive = resumed,
            null
        )
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
    }

    suspend fun pauseForWakeAlarm() {
        // Playback stops but monitoring and the session continue; runtime state is saved with
        // playback inactive.
        playbackManager.stopAll()
        currentSessionId?.let { sessionId ->
            sleepReportRepository.saveRuntimeState(
                sessionId = sessionId,
                startTimeMillis = currentSessionStartTimeMillis,
                request = _currentRequest.value,
                monitoringActive = true,
                playbackActive = false,
                null
            )
        }
        sleepMonitorServiceController.refreshNotification()
    }

    /**
     * Only refreshes the notification; monitoring settings themselves are not re-read here.
     */
    fun refreshMonitorFeatureSettings() {
        sleepMonitorServiceController.refreshNotification()
    }

    /**
     * A session that is only persisted is recovered first; if there is still no request
     * afterwards, nothing changes.
     */
    suspend fun setWakeAlarmEnabled(enabled: Boolean) {
        if (_currentRequest.value == null) {
            recoverActiveSessionIfNeeded()
        }
        val current = _currentRequest.value ?: return
        val updated = if (!enabled) {
            // Disabling cancels the scheduled alarm and keeps the stored hour, minute and nap
            // length on the request.
            wakeAlarmManager.cancel()
            current.copy(
                alarmEnabled = false
            )
        } else if (current.mode == SleepLaunchMode.Nap) {
            // A nap alarm counts from the session start when one is known, otherwise from now.
            val minutes = NapDurationPolicy.sanitize(current.napMinutes)
            val sessionStart = currentSessionStartTimeMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
            val alarmLabel = current.title?.takeIf { it.isNotBlank() } ?: "小憩唤醒"
            val triggerAt = wakeAlarmManager.scheduleForNapFromStart(
                startTimeMillis = sessionStart,
                napMinutes = minutes,
                label = alarmLabel
            )
            val localTime = Instant.ofEpochMilli(triggerAt)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime()
            current.copy(
                alarmEnabled = true,
                alarmHour24 = localTime.hour,
                alarmMinute = localTime.minute,
                napMinutes = minutes
            )
        } else {
            // Stored hour and minute are kept when present; missing ones come from eight hours
            // from now, and both are clamped.
            val fallback = LocalTime.now().plusHours(8)
            val finalHour = (current.alarmHour24 ?: fallback.hour).coerceIn(0, 23)
            val finalMinute = (current.alarmMinute ?: fallback.minute).coerceIn(0, 59)
            val alarmLabel = current.title?.takeIf { it.isNotBlank() } ?: "睡眠唤醒"
            wakeAlarmManager.scheduleForSleep(
                hour24 = finalHour,
                minute = finalMinute,
                label = alarmLabel
            )
            current.copy(
                alarmEnabled = true,
                alarmHour24 = finalHour,
                alarmMinute = finalMinute,
                napMinutes = null
            )
        }

        _currentRequest.value = updated

        val sessionId = currentSessionId
        // Without a session id only memory and the notification change; nothing is written to the
        // database.
        if (sessionId == null) {
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return
        }

        // playbackActive is derived from the live playback state rather than assumed, so an alarm
        // change does not mark paused playback as playing.
        sleepReportRepository.updateSessionAlarm(sessionId, updated)
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            request = updated,
            monitoringActive = true,
            playbackActive = playbackManager.state.value.toRuntimePlaybackSnapshot(updated).playbackActive,
            null
        )
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
    }


    /**
     * In nap mode the hour and minute arguments are ignored and the alarm is recomputed from the
     * nap length; in sleep mode napMinutes is ignored and cleared.
     */
    suspend fun updateWakeAlarm(hour24: Int?, minute: Int?, napMinutes: Int?) {
        if (_currentRequest.value == null) {
            recoverActiveSessionIfNeeded()
        }
        val request = _currentRequest.value ?: return
        val updatedRequest = if (request.mode == SleepLaunchMode.Nap) {
            // The argument wins over the stored nap length before sanitizing.
            val sanitizedNapMinutes = NapDurationPolicy.sanitize(napMinutes ?: request.napMinutes)
            // A nap alarm counts from the session start, or from now if no session has started yet
            val startTimeMillis = currentSessionStartTimeMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
            val scheduledTimestamp = wakeAlarmManager.scheduleForNapFromStart(
                startTimeMillis = startTimeMillis,
                napMinutes = sanitizedNapMinutes,
                label = request.title?.takeIf { it.isNotBlank() } ?: "小憩唤醒"
            )
            val scheduledTime = Instant.ofEpochMilli(scheduledTimestamp)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime()
            request.copy(
                alarmEnabled = true,
                alarmHour24 = scheduledTime.hour,
                alarmMinute = scheduledTime.minute,
                napMinutes = sanitizedNapMinutes
            )
        } else {
            // Each field takes the argument, then the stored value, then a fallback eight hours
            // ahead; plusHours keeps the minute, so at 23:40 with nothing set the alarm is 07:40.
            val safeHour = (hour24 ?: request.alarmHour24 ?: LocalTime.now().plusHours(8).hour).coerceIn(0, 23)
            val safeMinute = (minute ?: request.alarmMinute ?: LocalTime.now().minute).coerceIn(0, 59)
            wakeAlarmManager.scheduleForSleep(
                hour24 = safeHour,
                minute = safeMinute,
                label = request.title?.takeIf { it.isNotBlank() } ?: "睡眠唤醒"
            )
            request.copy(
                alarmEnabled = true,
                alarmHour24 = safeHour,
                alarmMinute = safeMinute,
                napMinutes = null
            )
        }
        _currentRequest.value = updatedRequest
        val sessionId = currentSessionId ?: run {
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return
        }
        sleepReportRepository.updateSessionAlarm(sessionId, updatedRequest)
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            request = updatedRequest,
            monitoringActive = true,
            playbackActive = playbackManager.state.value.toRuntimePlaybackSnapshot(updatedRequest).playbackActive,
            audioMonitoringEnabled = null
        )
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
    }
    /**
     * Minutes are clamped to 1 through 60, so 0 becomes 1 and 90 becomes 60. The alarm is
     * scheduled from now, not from the session start, and playback is restarted from the updated
     * request.
     */
    suspend fun snoozeMinutes(minutes: Int) {
        if (_currentRequest.value == null) {
            recoverActiveSessionIfNeeded()
        }
        val current = _currentRequest.value ?: return
        val safeMinutes = minutes.coerceIn(1, 60)
        // The displayed alarm time is computed locally from now; 23:58 plus 5 minutes gives hour
        // 0, minute 3.
        val nextAlarmTime = LocalDateTime.now().plusMinutes(safeMinutes.toLong())
        val updatedRequest = when (current.mode) {
            // In nap mode the nap length becomes the snooze length; sleep mode clears it.
            SleepLaunchMode.Nap -> current.copy(
                mode = SleepLaunchMode.Nap,
                alarmEnabled = true,
                alarmHour24 = nextAlarmTime.hour,
                alarmMinute = nextAlarmTime.minute,
                napMinutes = safeMinutes
            )
            SleepLaunchMode.Sleep -> current.copy(
                mode = SleepLaunchMode.Sleep,
                alarmEnabled = true,
                alarmHour24 = nextAlarmTime.hour,
                alarmMinute = nextAlarmTime.minute,
                napMinutes = null
            )
        }
        _currentRequest.value = updatedRequest
        wakeAlarmManager.scheduleForNap(
            napMinutes = safeMinutes,
            label = "再睡 $safeMinutes 分钟"
        )
        // Everything is stopped before the request's playback starts again, so the snooze begins
        // from a clean playback state.
        playbackManager.stopAll()
        startPlaybackOnly(updatedRequest)
        val sessionId = currentSessionId ?: run {
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return
        }
        sleepReportRepository.updateSessionAlarm(sessionId, updatedRequest)
        // playbackActive is saved as true without checking whether playback actually started; the
        // sync job later overwrites it.
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            request = updatedRequest,
            monitoringActive = true,
            playbackActive = true,
            audioMonitoringEnabled = null
        )
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
    }
    /**
     * Uses a fixed five-minute snooze.
     */
    suspend fun snoozeFiveMinutes() {
        snoozeMinutes(5)
    }
    /**
     * Recovers a persisted-only session first so the stop can still find it; the stop itself also
     * falls back to the latest active session.
     */
    suspend fun finishFromWakeAlarm(): StopSleepReportResult {
        if (_currentRequest.value == null) {
            recoverActiveSessionIfNeeded()
        }
        return stopAndBuildReportWithResult(endReason = "WAKE_ALARM")
    }
    /**
     * Shares sessionOperationMutex with start so a stop and a start cannot overlap.
     */
    suspend fun stopAndBuildReportWithResult(
        endReason: String = "MANUAL_LONG_PRESS_STOP"
    ): StopSleepReportResult {
        return sessionOperationMutex.withLock {
            stopAndBuildReportWithResultInternal(endReason)
        }
    }


    private suspend fun stopAndBuildReportWithResultInternal(
        endReason: String,
    ): StopSleepReportResult {
        // Without an in-memory or persisted active session, everything is torn down anyway and
        // NoActiveSession is returned.
        val sessionId =
            currentSessionId
                ?: sleepReportRepository.getLatestActiveSession()?.id
                ?: run {
                    hardClearEndedSessionState()
                    sleepReportRepository.clearRuntimeState()
                    sleepMonitorServiceController.stopService()
                    return StopSleepReportResult.NoActiveSession
                }
        // One end timestamp is used for the orchestrator and for the report, so both agree on the
        // end time.
        val nowMillis = System.currentTimeMillis()
        // The sync job is stopped first so a late playback snapshot cannot write runtime state
        // back after it has been cleared.
        stopPlaybackRuntimeSync()
        sleepReportRepository.clearRuntimeState()
        wakeAlarmManager.cancel()
        playbackManager.stopAll()
        // The orchestrator is prepared before the audio detector stops and is stopped after it, so
        // events up to the detector's stop are included.
        sleepMonitorOrchestrator.prepareForStop(sessionId, nowMillis)
        // false from stopAndAwait means the detector did not stop in time; the report is still
        // generated from events already persisted.
        if (!soundEventDetector.stopAndAwait()) {
            Log.w(
                TAG,
                "audio detector did not stop within timeout; generating report with persisted events",
            )
        }
        sleepMonitorOrchestrator.stop(sessionId, nowMillis)
        val finishResult =
            try {
                // Report generation runs on Dispatchers.Default, off the main thread used by this
                // scope.
                withContext(Dispatchers.Default) {
                    sleepReportRepository.finishSessionAndGenerateReportResult(
                        sessionId,
                        endReason = endReason,
                        userEndTimeMillis = nowMillis,
                    )
                }
            } catch (error: Throwable) {
                // Other open sessions are closed with a derived reason, for example
                // STALE_CLOSED_AFTER_WAKE_ALARM.
                runCatching { sleepReportRepository.closeOtherActiveSessions(sessionId, "STALE_CLOSED_AFTER_$endReason") }
                    .onFailure { e ->
                        Log.e(TAG, "failed to close stale sleep sessions", e)
                    }
                runCatching { sleepReportRepository.clearRuntimeState() }
                    .onFailure { e ->
                        Log.e(TAG, "failed to clear sleep runtime state", e)
                    }
                sleepMonitorServiceController.stopService()
                hardClearEndedSessionState()
                throw error
            }
        // Success path: closing leftover sessions and clearing runtime state are best effort and
        // only logged on failure, while the service stop and memory reset follow unconditionally.
        runCatching { sleepReportRepository.closeOtherActiveSessions(sessionId, "STALE_CLOSED_AFTER_$endReason") }
            .onFailure { error ->
                Log.e(TAG, "failed to close stale sleep sessions", error)
            }
        runCatching { sleepReportRepository.clearRuntimeState() }
            .onFailure { error ->
                Log.e(TAG, "failed to clear sleep runtime state", error)
            }
        sleepMonitorServiceController.stopService()
        hardClearEndedSessionState()
        // Maps the repository outcome one to one, carrying the ids and minute values through.
        return when (finishResult) {
            is FinishSessionReportResult.Generated ->
                StopSleepReportResult.ReportGenerated(finishResult.reportId)
            FinishSessionReportResult.NoSession ->
                StopSleepReportResult.NoActiveSession
            is FinishSessionReportResult.SkippedDurationTooShort ->
                StopSleepReportResult.ReportSkippedDurationTooShort(
                    finishResult.recordDurationMinutes,
                    finishResult.minRequiredMinutes,
                )
        }
    }

    /**
     * Collapses the result to a report id; a skipped report and a missing session both give null.
     */
    suspend fun stopAndBuildReport(endReason: String = "MANUAL_LONG_PRESS_STOP"): Long? {
        return when (val result = stopAndBuildReportWithResult(endReason)) {
            is StopSleepReportResult.ReportGenerated -> result.reportId
            StopSleepReportResult.NoActiveSession -> null
            is StopSleepReportResult.ReportSkippedDurationTooShort -> null
        }
    }

    companion object {
        /**
         * Log tag shared by the stop path and the restore path.
         */
        private const val TAG = "SleepSessionManager"
    }



    // ★ 会话结束后硬清空内存状态，并取消定时器
    private fun hardClearEndedSessionState() {
        // Persisted runtime state and the monitoring service are left alone; callers pair this
        // with clearRuntimeState or stopService when needed. The sync job is cancelled before the
        // id is nulled, and resetting the start time to 0 publishes null.
        stopPlaybackRuntimeSync()
        playbackManager.cancelTimer()
        _currentRequest.value = null
        currentSessionId = null
        currentSessionStartTimeMillis = 0L
    }

    // 结束入睡，生成报告。
    suspend fun stop() {
        // The report result is discarded.
        stopAndBuildReport(endReason = "MANUAL_LONG_PRESS_STOP")
    }

    // 清理持久化的运行态与内存状态，并停止睡眠监测服务。
    fun clear() {
        // Runtime state is cleared in a launched coroutine, so it can still be running when this
        // method returns, while memory and the service are cleared right away.
        scope.launch {
            sleepReportRepository.clearRuntimeState()
        }
        hardClearEndedSessionState()
        sleepMonitorServiceController.stopService()
    }

    // Persists each distinct playback snapshot while the session is running.
    private fun startPlaybackRuntimeSync() {
        // At most one collector runs; a second call while it is active is ignored, and
        // stopPlaybackRuntimeSync cancels it.
        val existing = playbackRuntimeSyncJob
        if (existing?.isActive == true) return
        playbackRuntimeSyncJob = scope.launch {
            // Each playback state is paired with the request current at that moment, and
            // distinctUntilChanged drops a snapshot equal to the previous one so unchanged states
            // are not persisted again.
            playbackManager.state.map { state ->
                state.toRuntimePlaybackSnapshot(_currentRequest.value)
            }.distinctUntilChanged().collect { snapshot ->
                persistRuntimePlaybackSnapshot(snapshot)
            }
        }
    }

    /**
     * Nulling the handle lets the next startPlaybackRuntimeSync launch a new collector.
     */
    private fun stopPlaybackRuntimeSync() {
        playbackRuntimeSyncJob?.cancel()
        playbackRuntimeSyncJob = null
    }

    /**
     * Called for each changed snapshot; with no session in memory or no positive start time it
     * does nothing.
     */
    internal suspend fun persistRuntimePlaybackSnapshot(snapshot: RuntimePlaybackSnapshot) {
        val sessionId = currentSessionId ?: return
        val startTimeMillis = currentSessionStartTimeMillis
        if (startTimeMillis <= 0L) return

        // 会话不存在或已结束时，不允许延迟的同步再用旧快照回写 runtime_state
        val session = sleepReportRepository.getSession(sessionId)
        val shouldClear = session == null ||
            session.userEndTimeMillis != null ||
            session.endTimeMillis != null
        if (shouldClear) {
            sleepReportRepository.clearRuntimeState()
            hardClearEndedSessionState()
            return
        }

        // A session with no request in memory is not persisted.
        val baseRequest = _currentRequest.value ?: return
        val updatedRequest = snapshot.request ?: baseRequest
        // Only a snapshot that carries a playback target replaces the request and the session's
        // playback target; otherwise the current request is kept and only playbackActive changes.
        if (snapshot.hasPlaybackTarget) {
            _currentRequest.value = updatedRequest
            sleepReportRepository.updateSessionPlaybackTarget(
                sessionId = sessionId,
                request = updatedRequest,
            )
        }
        // Positional arguments: monitoringActive is always true here, playbackActive comes from
        // the snapshot, and the audio monitoring flag is left null.
        sleepReportRepository.saveRuntimeState(
            sessionId,
            startTimeMillis,
            updatedRequest,
            true,
            snapshot.playbackActive,
            null
        )
    }

    /**
     * Chooses display metadata by the request's resolved target type; a free mix only gets the
     * white-noise kind, and unknown or null types return the request unchanged.
     */
    private suspend fun resolveAssistantDisplayRequest(
        request: SleepLaunchRequest
    ): SleepLaunchRequest {
        return when (request.resolvedTargetType()) {
            TARGET_TYPE_COMBINATION_SOUND, TARGET_TYPE_USER_COMBINATION_SOUND -> normalizeMixDisplayRequest(request)
            TARGET_TYPE_MEDITATION -> resolveContentDisplayRequest(
                request,
                ContentType.MEDITATION
            )
            TARGET_TYPE_STORY -> resolveContentDisplayRequest(
                request,
                ContentType.STORY
            )
            TARGET_TYPE_AUDIO -> resolveAudioTargetDisplayRequest(request)
            TARGET_TYPE_FREE_MIX -> {
                // 白噪音目标：只把内容类型标记为白噪音
                request.copy(
                    assistantKind = SleepAssistantContentKind.WhiteNoise
                )
            }
            else -> request
        }
    }

    /**
     * Reads the audio row to learn whether it is meditation or story; an unknown content type is
     * treated as story, and a missing id or row returns the request unchanged.
     */
    private suspend fun resolveAudioTargetDisplayRequest(
        request: SleepLaunchRequest
    ): SleepLaunchRequest {
        val audioId = request.recommendContentId ?: return request
        val entity = audioDao.getByIdOnce(audioId) ?: return request
        val expectedContentType = entity.contentType.toContentTypeOrNull() ?: ContentType.STORY
        return resolveContentDisplayRequest(
            request,
            expectedContentType,
            entity
        )
    }


    /**
     * Fills title, subtitle and cover from the content collection, with values already on the
     * request winning, and rewrites the target to an audio target with the resolved audio id.
     * Returns the request unchanged when no audio can be found.
     */
    private suspend fun resolveContentDisplayRequest(
        request: SleepLaunchRequest,
        type: ContentType,
        audio: AudioEntity? = null
    ): SleepLaunchRequest {
        val resolvedAudio = audio ?: resolveMeditationOrStoryAudio(request, type) ?: return request

        // A lookup by id and type comes first, then by id alone.
        val content = contentCollectionDao.getByIdAndType(
            resolvedAudio.contentId,
            type.toDbAudioContentType()
        ) ?: contentCollectionDao.getById(resolvedAudio.contentId)

        val rawCover = request.cover.trimOrNull()
            ?: content?.image.trimOrNull()

        // Falls back from the request's cover id to the content id to the audio's content id; the
        // version defaults to 0.
        val resourceId = request.coverResourceId ?: content?.id ?: resolvedAudio.contentId
        val resourceVersion = request.coverVersion ?: content?.version ?: 0
        // A known cover with a valid id is always resolved as a content cover.
        val resourceType = when {
            !rawCover.isNullOrBlank() && resourceId > 0L -> "content_cover"
            else -> request.coverResourceType
        }
        // The cache-resolved cover URL is used when available, otherwise the raw cover.
        val finalCover = resolveDisplayCoverUrl(
            rawCover = rawCover,
            resourceType = resourceType,
            resourceId = resourceId.takeIf { it > 0L },
            version = resourceVersion
        ) ?: rawCover

        // Title falls back from the request to the content name, the audio title and then a
        // default per content type.
        val finalTitle = request.title.trimOrNull()
            ?: content?.name.trimOrNull()
            ?: resolvedAudio.title.trimOrNull()
            ?: type.defaultTitle()

        // With mentor A and title B the subtitle is "A · B"; when both are missing, the empty join
        // becomes null.
        val finalSubtitle = request.subtitle.trimOrNull()
            ?: listOfNotNull(
                resolvedAudio.mentorName.trimOrNull(),
                resolvedAudio.title.trimOrNull()
            ).joinToString(" · ").trimOrNull()

        // Non-positive resource ids are stored as null.
        return request.copy(
            recommendTargetType = TARGET_TYPE_AUDIO,
            recommendContentId = resolvedAudio.id,
            assistantKind = type.toAssistantKind(),
            title = finalTitle,
            subtitle = finalSubtitle,
            cover = finalCover,
            coverResourceType = resourceType,
            coverResourceId = resourceId.takeIf { it > 0L },
            coverVersion = resourceVersion
        )
    }

    /**
     * Every target other than a user combination is treated as a preset combination. A cover
     * resource type is derived only for a preset with a non-blank cover and no explicit type, and
     * the resource id falls back to the mix's content id.
     */
    private suspend fun normalizeMixDisplayRequest(
        request: SleepLaunchRequest
    ): SleepLaunchRequest {
        val contentId = request.recommendContentId ?: return request
        val targetType = if (request.recommendTargetType == TARGET_TYPE_USER_COMBINATION_SOUND) TARGET_TYPE_USER_COMBINATION_SOUND else TARGET_TYPE_COMBINATION_SOUND
        val rawCover = request.cover.trimOrNull()
        val resourceType = request.coverResourceType ?: rawCover
            ?.takeIf { it.isNotBlank() && targetType == TARGET_TYPE_COMBINATION_SOUND }
            ?.let { "combination_cover" }
        val resourceId = request.coverResourceId ?: contentId
        val resourceVersion = request.coverVersion ?: 0
        val finalCover = resolveDisplayCoverUrl(
            rawCover = rawCover,
            resourceType = resourceType,
            resourceId = resourceId.takeIf { it > 0L },
            version = resourceVersion
        ) ?: rawCover

        // Missing titles fall back to separate default labels for user and preset combinations,
        // and a missing subtitle gets a fixed label.
        return request.copy(
            recommendTargetType = targetType,
            recommendContentId = contentId,
            assistantKind = SleepAssistantContentKind.Mix,
            title = request.title.trimOrNull()
                ?: if (targetType == TARGET_TYPE_USER_COMBINATION_SOUND) "我的组合" else "助眠组合",
            subtitle = request.subtitle.trimOrNull() ?: "当前正在播放",
            cover = finalCover,
            coverResourceType = resourceType,
            coverResourceId = resourceId.takeIf { it > 0L },
            coverVersion = resourceVersion
        )
    }

    /**
     * Merges resolved display fields into the current request only when it still points at the
     * original or the resolved target, so slow playback setup for an old target cannot overwrite a
     * newer request. Non-null resolved fields win over current ones.
     */
    private fun syncCurrentRequestMediaMetaIfSameTarget(
        originalRequest: SleepLaunchRequest,
        resolvedRequest: SleepLaunchRequest
    ) {
        val current = _currentRequest.value ?: return
        val sameOriginalTarget = current.recommendContentId == originalRequest.recommendContentId &&
            current.recommendTargetType == originalRequest.recommendTargetType
        val sameResolvedTarget = current.recommendContentId == resolvedRequest.recommendContentId &&
            current.recommendTargetType == resolvedRequest.recommendTargetType
        // If the current request points at neither target, it belongs to different content and is
        // left untouched.
        if (!sameOriginalTarget && !sameResolvedTarget) return

        _currentRequest.value = current.copy(
            assistantKind = resolvedRequest.assistantKind ?: current.assistantKind,
            recommendTargetType = resolvedRequest.recommendTargetType ?: current.recommendTargetType,
            recommendContentId = resolvedRequest.recommendContentId ?: current.recommendContentId,
            title = resolvedRequest.title ?: current.title,
            subtitle = resolvedRequest.subtitle ?: current.subtitle,
            cover = resolvedRequest.cover ?: current.cover,
            coverResourceType = resolvedRequest.coverResourceType ?: current.coverResourceType,
            coverResourceId = resolvedRequest.coverResourceId ?: current.coverResourceId,
            coverVersion = resolvedRequest.coverVersion ?: current.coverVersion,
            audioUrl = resolvedRequest.audioUrl ?: current.audioUrl
        )
    }

    /**
     * A cover that is already a loadable URI is returned as is. Otherwise the media cache is asked
     * only when a type and a positive id are known, and any failure other than cancellation falls
     * back to the trimmed raw cover.
     */
    private suspend fun resolveDisplayCoverUrl(
        rawCover: String?,
        resourceType: String?,
        resourceId: Long?,
        version: Int?
    ): String? {
        val fallbackCover = rawCover.trimOrNull()
        if (fallbackCover != null && fallbackCover.isDirectlyLoadableImageUri()) {
            return fallbackCover
        }
        if (resourceType.isNullOrBlank() || resourceId == null || resourceId <= 0L) {
            return fallbackCover
        }
        // runCatching would swallow cancellation, so onFailure rethrows it before getOrNull turns
        // other errors into null.
        return runCatching {
            mediaCacheManager.resolveImageUri(
                ImageResourceRef(
                    resourceType = resourceType,
                    resourceId = resourceId,
                    version = version ?: 0,
                    rawForLegacy = fallbackCover
                )
            )?.toString()
        }.onFailure { if (it is CancellationException) throw it }.getOrNull() ?: fallbackCover
    }


    /**
     * Dispatches on the resolved target type; a null type plays only for the white-noise kind, and
     * other type codes play nothing.
     */
    private suspend fun startPlaybackOnly(request: SleepLaunchRequest) {
        when (request.resolvedTargetType()) {
            TARGET_TYPE_COMBINATION_SOUND -> playCombinationMix(request)
            TARGET_TYPE_USER_COMBINATION_SOUND -> playUserCombinationMix(request)
            TARGET_TYPE_FREE_MIX -> {
                // Fall back to a single white noise when no persisted mix could be played
                if (!playPersistedMixSnapshot(request, preservePresetMeta = false)) {
                    playSingleWhiteNoise(request)
                }
            }
            TARGET_TYPE_MEDITATION -> playMeditationOrStoryAudio(request, ContentType.MEDITATION)
            TARGET_TYPE_STORY -> playMeditationOrStoryAudio(request, ContentType.STORY)
            TARGET_TYPE_AUDIO -> playAudioTargetFallback(request)
            null -> {
                // A white-noise request first tries its stored mix snapshot and falls back to the
                // single sound.
                if (request.assistantKind == SleepAssistantContentKind.WhiteNoise &&
                    !playPersistedMixSnapshot(request, preservePresetMeta = false)
                ) {
                    playSingleWhiteNoise(request)
                }
            }
        }
    }

    /**
     * Returns without playing when the id does not fit an Int, the sound row is missing or
     * disabled, or its resource cannot be resolved. Preview resources are not looped and carry
     * their trial length.
     */
    private suspend fun playSingleWhiteNoise(request: SleepLaunchRequest) {
        val soundId = request.recommendContentId?.toIntOrNull() ?: return
        val sound = soundDao.getByIdsOnce(listOf(soundId)).firstOrNull() ?: return
        if (sound.isEnabled != 1) return
        val resolved = runCatching { playbackResourceRepository.resolveSound(sound.id) }.getOrNull() ?: return
        playbackManager.playWhiteNoise(
            soundId = sound.id.toLong(),
            uri = resolved.uri,
            title = request.title ?: sound.name,
            volume = 1.0f,
            fadeInMs = 600L,
            setAsBackground = false,
            iconCode = sound.iconCode,
            colorHex = sound.color,
            allowLoop = !resolved.info.isPreviewPlayback(),
            isPreview = resolved.info.isPreviewPlayback(),
            previewDurationSec = resolved.info.previewSecondsOrNull()
        )
    }

    /**
     * Resolves the audio, syncs display metadata into the current request, resolves the stream,
     * prepares the configured background sound and starts playback from the beginning; a missing
     * audio or unresolvable stream returns silently.
     */
    private suspend fun playMeditationOrStoryAudio(request: SleepLaunchRequest, type: ContentType) {
        val audio = resolveMeditationOrStoryAudio(request, type) ?: return
        val displayRequest = resolveContentDisplayRequest(request, type, audio)
        syncCurrentRequestMediaMetaIfSameTarget(request, displayRequest)
        val resolved = runCatching { playbackResourceRepository.resolveAudio(audio.id.toLong()) }.getOrNull() ?: return
        // The background sound is prepared from the resource's configuration before the content
        // itself starts.
        contentBackgroundSoundPreparer.prepare(
            configuredSoundId = resolved.info.bgmSoundId,
            configuredVolume = resolved.info.bgmVolume
        )
        playbackManager.playContent(
            type = type,
            id = audio.id,
            uri = resolved.uri,
            title = displayRequest.title,
            subtitle = displayRequest.subtitle ?: audio.title,
            coverUrl = displayRequest.cover,
            coverResourceId = displayRequest.coverResourceId,
            coverVersion = displayRequest.coverVersion,
            startPositionMs = 0L
        )
    }


    private suspend fun resolveMeditationOrStoryAudio(
        request: SleepLaunchRequest,
        type: ContentType
    ): AudioEntity? {
        // For an audio target the content id is the audio id itself; otherwise it is looked up as
        // a content id.
        val contentId = request.recommendContentId ?: return null
        return if (request.recommendTargetType == TARGET_TYPE_AUDIO) {
            audioDao.getByIdOnce(contentId)
        } else {
            // Look up by content first, then by audio id, and finally refresh the content's
            // default audios from the repository before trying the content lookup again.
            val contentType = type.toDbAudioContentType()
            audioDao.getFirstEnabledByContentOnce(contentType, contentId)
                ?: audioDao.getByIdOnce(contentId)
                ?: run {
                    contentMentorRepository.refreshDefaultAudios(contentType, contentId)
                    audioDao.getFirstEnabledByContentOnce(contentType, contentId)
                }
        }
    }

    /**
     * Without a local audio row, playback still starts directly from the id using only the
     * request's metadata.
     */
    private suspend fun playAudioTargetFallback(request: SleepLaunchRequest) {
        val audioId = request.recommendContentId ?: return
        val audio = audioDao.getByIdOnce(audioId) ?: run {
            playDirectAudioTargetWithoutLocalMeta(request, audioId)
            return
        }
        // An unknown content type in the row is played as story.
        val contentType = audio.contentType.toContentTypeOrNull() ?: ContentType.STORY
        val displayRequest = resolveContentDisplayRequest(request, contentType, audio)
        syncCurrentRequestMediaMetaIfSameTarget(request, displayRequest)
        val resolvedResource = runCatching {
            playbackResourceRepository.resolveAudio(audio.id)
        }.getOrNull() ?: return
        contentBackgroundSoundPreparer.prepare(
            configuredSoundId = resolvedResource.info.bgmSoundId,
            configuredVolume = resolvedResource.info.bgmVolume
        )
        playbackManager.playContent(
            type = contentType,
            id = audio.id,
            uri = resolvedResource.uri,
            title = displayRequest.title,
            subtitle = displayRequest.subtitle ?: audio.title,
            coverUrl = displayRequest.cover,
            coverResourceId = displayRequest.coverResourceId,
            coverVersion = displayRequest.coverVersion,
            startPositionMs = 0L
        )
    }

    /**
     * Plays as story with a default title when the request has none; the cover goes through the
     * same cache resolution as elsewhere.
     */
    private suspend fun playDirectAudioTargetWithoutLocalMeta(
        request: SleepLaunchRequest,
        audioId: Long
    ) {
        val resolvedResource = runCatching {
            playbackResourceRepository.resolveAudio(audioId)
        }.getOrNull() ?: return
        contentBackgroundSoundPreparer.prepare(
            configuredSoundId = resolvedResource.info.bgmSoundId,
            configuredVolume = resolvedResource.info.bgmVolume
        )
        playbackManager.playContent(
            type = ContentType.STORY,
            id = audioId,
            uri = resolvedResource.uri,
            title = request.title.trimOrNull() ?: "助眠音频",
            subtitle = request.subtitle.trimOrNull(),
            coverUrl = resolveDisplayCoverUrl(
                rawCover = request.cover,
                resourceType = request.coverResourceType,
                resourceId = request.coverResourceId,
                version = request.coverVersion
            ) ?: request.cover,
            coverResourceId = request.coverResourceId,
            coverVersion = request.coverVersion,
            startPositionMs = 0L
        )
    }


    /**
     * Plays the combination mix and the user combination mix for a sleep launch request,
     * normalising the request, syncing its media metadata and falling back to the
     * launcher when no persisted snapshot can be played.
     */

    private suspend fun playUserCombinationMix(request: SleepLaunchRequest) {
        // A missing mix id plays nothing.
        val userMixId = request.recommendContentId ?: return
        // 以用户组合的目标类型归一化展示请求。
        val requestForUserMix = normalizeMixDisplayRequest(
            request.copy(
                recommendTargetType = TARGET_TYPE_USER_COMBINATION_SOUND
            )
        )
        syncCurrentRequestMediaMetaIfSameTarget(
            originalRequest = request,
            resolvedRequest = requestForUserMix
        )
        // A persisted snapshot is tried first, keeping the preset metadata.
        if (playPersistedMixSnapshot(requestForUserMix, true)) {
            return
        }
        // The launcher's target type and mix id replace the request's, so the current request
        // points at what actually launched.
        val launchRequest = mixPlaybackLauncher.launchUserMix(userMixId)
        syncCurrentRequestMediaMetaIfSameTarget(
            originalRequest = requestForUserMix,
            resolvedRequest = requestForUserMix.copy(
                recommendTargetType = launchRequest.targetType,
                recommendContentId = launchRequest.mixId,
                assistantKind = SleepAssistantContentKind.Mix
            )
        )
    }

    private suspend fun playCombinationMix(request: SleepLaunchRequest) {
        // A missing mix id plays nothing.
        val mixId = request.recommendContentId ?: return
        // 先补齐展示所需的信息，再进入真正播放。
        val requestForMix = normalizeMixDisplayRequest(request)
        syncCurrentRequestMediaMetaIfSameTarget(
            originalRequest = request,
            resolvedRequest = requestForMix
        )
        // 快照优先：有可播放的持久化组合快照时直接播放。
        if (playPersistedMixSnapshot(requestForMix, true)) {
            return
        }
        // 没有可用快照时，按推荐 id 交给 launcher 启动预设组合。
        val launchRequest = mixPlaybackLauncher.launchPresetMix(mixId)
        // The request's ids are replaced by what the launcher reports as launched.
        syncCurrentRequestMediaMetaIfSameTarget(
            originalRequest = requestForMix,
            resolvedRequest = requestForMix.copy(
                recommendTargetType = launchRequest.targetType,
                recommendContentId = launchRequest.mixId,
                assistantKind = SleepAssistantContentKind.Mix
            )
        )
    }

    // Restoring a saved mix snapshot and restoring assistant playback, including the error report
    // when a restore fails.

    private suspend fun playPersistedMixSnapshot(
        request: SleepLaunchRequest,
        preservePresetMeta: Boolean
    ): Boolean {
        // All-or-nothing: every check that fails returns false before existing playback is
        // touched, so the caller can fall back to another path.
        val snapshots = SleepMixTrackSnapshotCodec.decode(request.mixTrackSnapshotJson)
        if (snapshots.isEmpty()) return false

        val soundIds = snapshots.mapNotNull { it.soundId.toIntOrNull() }
        // Every snapshot sound id must fit an Int.
        if (soundIds.size != snapshots.size) return false

        val soundsById = soundDao.getByIdsOnce(soundIds)
            .associateBy { it.id.toLong() }
        // Missing rows, and duplicate sound ids that collapse in the map, make the sizes differ;
        // two tracks of one sound give a map size of 1 against 2 snapshots.
        if (soundsById.size != snapshots.size) return false

        // map is inline, so return false inside the lambda exits the whole function when a sound
        // is disabled or cannot be resolved.
        val restoredTracks = snapshots.map { snapshot ->
            val sound = soundsById[snapshot.soundId]?.takeIf { it.isEnabled == 1 } ?: return false
            val resolved = runCatching { playbackResourceRepository.resolveSound(sound.id) }.getOrNull() ?: return false
            RestoredSleepMixTrack(
                snapshot = snapshot,
                sound = sound,
                uri = resolved.uri,
                isPreview = resolved.info.isPreviewPlayback(),
                previewDurationSec = resolved.info.previewSecondsOrNull()
            )
        }

        // Running content and white noise stop only once every track has resolved.
        playbackManager.stopContent()
        playbackManager.stopAllWhiteNoise(0L)

        // Preset metadata records the mix id, title, cover, sound ids and a volume and speed
        // recipe; otherwise earlier preset metadata is cleared.
        if (preservePresetMeta) {
            playbackManager.setPresetMixMeta(
                id = request.recommendContentId ?: return false,
                title = request.title,
                coverUrl = request.cover,
                targetType = request.recommendTargetType,
                soundIds = snapshots.map { it.soundId },
                recipe = snapshots.map {
                    MixTrackRecipe(
                        soundId = it.soundId,
                        volumePercent = it.volumePercent,
                        speed = it.speed
                    )
                }
            )
        } else {
            playbackManager.clearPresetMixMeta()
        }

        // Volume percent becomes a fraction, so 40 gives 0.4f; each track gets its stored speed
        // right after starting.
        restoredTracks.forEach { track ->
            playbackManager.playWhiteNoise(
                soundId = track.snapshot.soundId,
                uri = track.uri,
                title = track.sound.name,
                volume = track.snapshot.volumePercent / 100f,
                fadeInMs = 350L,
                setAsBackground = false,
                iconCode = track.sound.iconCode,
                colorHex = track.sound.color,
                allowLoop = !track.isPreview,
                isPreview = track.isPreview,
                previewDurationSec = track.previewDurationSec
            )
            playbackManager.setWhiteNoiseSpeed(track.snapshot.soundId, track.snapshot.speed)
            // A track stored as paused or at volume 0 is started and then toggled once, so it
            // stays loaded without playing.
            val shouldPlay = track.snapshot.isPlaying && track.snapshot.volumePercent > 0
            if (!shouldPlay) {
                playbackManager.toggleWhiteNoise(track.snapshot.soundId)
            }
        }

        return true
    }

    /**
     * Returns true when stopping, starting and clearing the error all complete without throwing;
     * true does not mean audio started, since startPlaybackOnly can return silently. Failures are
     * logged and surfaced as a user-facing playback error instead of failing the session.
     */
    private suspend fun restoreAssistantPlaybackWithoutBlockingSession(request: SleepLaunchRequest): Boolean {
        return runCatching {
            playbackManager.stopAll()
            startPlaybackOnly(request)
            // A previous playback error is cleared after a successful restart.
            playbackManager.clearPlaybackError()
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            Log.w(
                TAG,
                "restore assistant playback failed: targetType=${request.recommendTargetType}, targetId=${request.recommendContentId}, kind=${request.assistantKind}",
                throwable
            )
            playbackManager.reportPlaybackError("\u7761\u7720\u76d1\u6d4b\u5df2\u6062\u590d\uff0c\u52a9\u7720\u58f0\u97f3\u6682\u672a\u6062\u590d\uff0c\u53ef\u7a0d\u540e\u91cd\u65b0\u64ad\u653e")
        }.isSuccess
    }


    // A restored sleep mix track: its snapshot, sound, URI and preview settings.
    private data class RestoredSleepMixTrack(
        val snapshot: SleepMixTrackSnapshot,
        val sound: SoundEntity,
        val uri: Uri,
        val isPreview: Boolean,
        val previewDurationSec: Int?
    )

}

/**
 * Audio content type codes used in the audio and content tables, separate from the target type
 * codes below.
 */
private const val AUDIO_CONTENT_TYPE_MEDITATION = 1
private const val AUDIO_CONTENT_TYPE_STORY = 2
private const val END_REASON_WAKE_ALARM = "WAKE_ALARM"
private const val TAG = "SleepSessionManager"
/**
 * Target type codes shared by session rows' contentType and requests' recommendTargetType.
 */
private const val TARGET_TYPE_AUDIO = 4
private const val TARGET_TYPE_COMBINATION_SOUND = 1
private const val TARGET_TYPE_FREE_MIX = 6
private const val TARGET_TYPE_MEDITATION = 2
private const val TARGET_TYPE_STORY = 3
private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5

/**
 * With usable playback and a base request, the snapshot is marked as having a target and carries a
 * request rebuilt from playback, whether anything is playing, and a change-detection signature;
 * otherwise a fixed "none" snapshot with no request is returned.
 */
internal fun PlaybackUiState.toRuntimePlaybackSnapshot(base: SleepLaunchRequest?): RuntimePlaybackSnapshot {
    if (hasUsableAssistantPlayback() && base != null) {
        val request = toSleepLaunchRequest(base)
        // Pipe-separated signature used to detect changes of the running playback.
        val signature = StringBuilder()
            .append(request.assistantKind?.name ?: "").append('|')
            .append(request.recommendTargetType ?: 0).append('|')
            .append(request.recommendContentId ?: 0L).append('|')
            .append(request.title ?: "").append('|')
            .append(request.subtitle ?: "").append('|')
            .append(request.cover ?: "").append('|')
            .append(request.coverResourceType ?: "").append('|')
            .append(request.coverResourceId ?: 0L).append('|')
            .append(request.coverVersion ?: 0).append('|')
            .append(request.audioUrl ?: "").append('|')
            .append(request.mixTrackSnapshotJson ?: "").append('|')
            .append(isAnyPlaying)
            .toString()
        return RuntimePlaybackSnapshot(true, isAnyPlaying, request, signature)
    }
    // Also reached when base is null, so playback with no session request never replaces the
    // request.
    return RuntimePlaybackSnapshot(false, false, null, "none")
}

/**
 * Kind decides first: Mix gives 5 for a user combination and 1 otherwise; WhiteNoise gives 6 only
 * when the stored type is 6, else null; Audio with no type gives 4; no kind passes the stored type
 * through.
 */
internal fun SleepLaunchRequest.resolvedTargetType(): Int? = when (assistantKind) {
    SleepAssistantContentKind.Mix ->
        if (recommendTargetType == TARGET_TYPE_USER_COMBINATION_SOUND) TARGET_TYPE_USER_COMBINATION_SOUND
        else TARGET_TYPE_COMBINATION_SOUND
    SleepAssistantContentKind.Meditation -> TARGET_TYPE_MEDITATION
    SleepAssistantContentKind.Story -> TARGET_TYPE_STORY
    SleepAssistantContentKind.Audio -> recommendTargetType ?: TARGET_TYPE_AUDIO
    // Only a free mix counts as a white-noise target.
    SleepAssistantContentKind.WhiteNoise -> recommendTargetType?.takeIf { it == TARGET_TYPE_FREE_MIX }
    null -> recommendTargetType
}

/**
 * Maps to the database audio codes, 1 for meditation and 2 for story.
 */
internal fun ContentType.toDbAudioContentType(): Int = when (this) {
    ContentType.MEDITATION -> AUDIO_CONTENT_TYPE_MEDITATION
    ContentType.STORY -> AUDIO_CONTENT_TYPE_STORY
}

internal fun ContentType.toAssistantKind(): SleepAssistantContentKind = when (this) {
    ContentType.MEDITATION -> SleepAssistantContentKind.Meditation
    ContentType.STORY -> SleepAssistantContentKind.Story
}

internal fun ContentType.defaultTitle(): String = when (this) {
    ContentType.MEDITATION -> "\u51a5\u60f3"
    ContentType.STORY -> "\u7761\u524d\u6545\u4e8b"
}

/**
 * Reverse of the mapping above; null and any other code give null.
 */
internal fun Int?.toContentTypeOrNull(): ContentType? = when (this) {
    AUDIO_CONTENT_TYPE_MEDITATION -> ContentType.MEDITATION
    AUDIO_CONTENT_TYPE_STORY -> ContentType.STORY
    else -> null
}

/**
 * Example: " a " gives "a", while "   " and null give null.
 */
internal fun String?.trimOrNull(): String? = this?.trim()?.takeIf { it.isNotBlank() }

internal fun String.isDirectlyLoadableImageUri(): Boolean {
    val value = trim()
    return value.startsWith("http://", ignoreCase = true) ||
        value.startsWith("https://", ignoreCase = true) ||
        value.startsWith("file://", ignoreCase = true) ||
        value.startsWith("content://", ignoreCase = true) ||
        value.startsWith("android.resource://", ignoreCase = true)
}

/**
 * Values outside the Int range give null; 3000000000 gives null, 42 gives 42.
 */
internal fun Long.toIntOrNull(): Int? =
    if (this in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) toInt() else null

/**
 * Display fields beyond the title stay null, to be filled later by resolveAssistantDisplayRequest.
 */
internal fun SleepSessionEntity.toLaunchRequest(): SleepLaunchRequest {
    // Only the exact string "Nap" selects nap mode; anything else, including null, is treated as
    // sleep.
    val launchMode = if (mode == "Nap") SleepLaunchMode.Nap else SleepLaunchMode.Sleep
    // An unknown content type code gives a null kind.
    val kind = when (contentType) {
        TARGET_TYPE_COMBINATION_SOUND, TARGET_TYPE_USER_COMBINATION_SOUND -> SleepAssistantContentKind.Mix
        TARGET_TYPE_FREE_MIX -> SleepAssistantContentKind.WhiteNoise
        TARGET_TYPE_MEDITATION -> SleepAssistantContentKind.Meditation
        TARGET_TYPE_STORY -> SleepAssistantContentKind.Story
        TARGET_TYPE_AUDIO -> SleepAssistantContentKind.Audio
        else -> null
    }
    return SleepLaunchRequest(
        launchMode,
        alarmEnabled,
        alarmHour24,
        alarmMinute,
        napMinutes,
        null,
        contentType,
        contentId,
        kind,
        contentTitle,
        null,
        null,
        null,
        null,
        null,
        null,
        mixTrackSnapshotJson
    )
}

/**
 * Any one of the five fields counts as a target.
 */
internal fun SleepLaunchRequest.hasAssistantPlaybackTarget(): Boolean =
    assistantKind != null ||
        recommendTargetType != null ||
        recommendContentId != null ||
        !audioUrl.isNullOrBlank() ||
        !mixTrackSnapshotJson.isNullOrBlank()

/**
 * A paused but active content item, any white-noise track, or a preset mix id counts as usable
 * playback.
 */
internal fun PlaybackUiState.hasUsableAssistantPlayback(): Boolean =
    isContentActive || isContentPlaying || whiteNoises.isNotEmpty() || presetMixId != null

/**
 * Priority: playing content, then a preset mix, then white-noise tracks, then active but paused
 * content; otherwise the base request is returned. Mode and alarm fields always come from the
 * base.
 */
internal fun PlaybackUiState.toSleepLaunchRequest(base: SleepLaunchRequest): SleepLaunchRequest {
    if (isContentPlaying && contentId != null && contentType != null) {
        return toContentSleepLaunchRequest(base)
    }

    // Type defaults to preset combination; a cover resource type is set only for a positive mix
    // id, and the current tracks are encoded as the mix snapshot.
    if (presetMixId != null) {
        return base.copy(
            base.mode,
            base.alarmEnabled,
            base.alarmHour24,
            base.alarmMinute,
            base.napMinutes,
            null,
            recommendTargetType = presetMixTargetType ?: TARGET_TYPE_COMBINATION_SOUND,
            recommendContentId = presetMixId,
            assistantKind = SleepAssistantContentKind.Mix,
            title = presetMixTitle?.takeIf { it.isNotBlank() } ?: base.title ?: "\u52a9\u7720\u7ec4\u5408",
            subtitle = buildWhiteNoiseSubtitle().takeIf { it.isNotBlank() } ?: base.subtitle
                ?: "\u5f53\u524d\u6b63\u5728\u64ad\u653e",
            cover = presetMixCoverUrl,
            coverResourceType = if (presetMixId!! > 0L) "combination_cover" else null,
            coverResourceId = presetMixId,
            coverVersion = null,
            audioUrl = null,
            mixTrackSnapshotJson = SleepMixTrackSnapshotCodec.encode(whiteNoises)
        )
    }

    // The first playing track, or else the first track, supplies the content id and audio URL.
    if (whiteNoises.isNotEmpty()) {
        val track = whiteNoises.firstOrNull { it.isPlaying } ?: whiteNoises.firstOrNull()
        // Prefer the number of playing tracks; fall back to all tracks when none is playing.
        val trackCount = whiteNoises.count { it.isPlaying }.takeIf { it > 0 } ?: whiteNoises.size
        // Example: three tracks with two playing give a count of 2 and the combination title; two
        // tracks with none playing fall back to a count of 2 as well.
        val title = if (trackCount > 1) {
            "\u81ea\u7531\u7ec4\u5408"
        } else {
            track?.title?.takeIf { it.isNotBlank() } ?: "\u767d\u566a\u97f3"
        }
        return base.copy(
            base.mode,
            base.alarmEnabled,
            base.alarmHour24,
            base.alarmMinute,
            base.napMinutes,
            null,
            recommendTargetType = TARGET_TYPE_FREE_MIX,
            recommendContentId = track?.soundId,
            assistantKind = SleepAssistantContentKind.WhiteNoise,
            title = title,
            subtitle = buildWhiteNoiseSubtitle().takeIf { it.isNotBlank() } ?: "\u5f53\u524d\u6b63\u5728\u64ad\u653e",
            cover = null,
            coverResourceType = null,
            coverResourceId = null,
            coverVersion = null,
            audioUrl = track?.uri?.toString(),
            mixTrackSnapshotJson = SleepMixTrackSnapshotCodec.encode(whiteNoises)
        )
    }

    // Paused content is used only after preset mixes and white noise have been ruled out.
    if (isContentActive && contentId != null && contentType != null) {
        return toContentSleepLaunchRequest(base)
    }
    return base
}

/**
 * Returns the base unchanged if content type or id is missing; otherwise it builds an audio
 * target, setting a content cover type only for a positive cover resource id.
 */
private fun PlaybackUiState.toContentSleepLaunchRequest(base: SleepLaunchRequest): SleepLaunchRequest {
    val type = contentType ?: return base
    val id = contentId ?: return base
    return base.copy(
        base.mode,
        base.alarmEnabled,
        base.alarmHour24,
        base.alarmMinute,
        base.napMinutes,
        null,
        recommendTargetType = TARGET_TYPE_AUDIO,
        recommendContentId = id,
        assistantKind = type.toAssistantKind(),
        title = contentTitle?.takeIf { it.isNotBlank() } ?: base.title,
        subtitle = contentSubtitle?.takeIf { it.isNotBlank() } ?: base.subtitle,
        cover = contentCoverUrl,
        coverResourceType = if ((contentCoverResourceId ?: 0L) > 0L) "content_cover" else null,
        coverResourceId = contentCoverResourceId,
        coverVersion = contentCoverVersion,
        audioUrl = contentUri?.toString(),
        mixTrackSnapshotJson = null
    )
}

// Joins the titles of at most three white-noise tracks.
private fun PlaybackUiState.buildWhiteNoiseSubtitle(): String =
    whiteNoises
        .mapNotNull { track -> track.title?.trim()?.takeIf { it.isNotBlank() } }
        .take(3)
        .joinToString(" \u00b7 ")

/**
 * Example: a playType of " Preview " normalizes to "preview" and counts as preview; requiresVip
 * true with 30 trial seconds also counts, while requiresVip true with no trial seconds does not.
 */
internal fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
    val normalizedPlayType = playType?.trim()?.lowercase(Locale.ROOT)
    val normalizedGrantedBy = grantedBy?.trim()?.lowercase(Locale.ROOT)
    if (normalizedPlayType == "preview" || normalizedGrantedBy == "preview") {
        return true
    }
    return requiresVip == true && (trialSeconds ?: 0) > 0
}

// Trial length is clamped to the range of 1 to 300 seconds.
internal fun ResourcePlayInfoDto.previewSecondsOrNull(): Int? =
    trialSeconds?.takeIf { it > 0 }?.coerceIn(1, 300)
