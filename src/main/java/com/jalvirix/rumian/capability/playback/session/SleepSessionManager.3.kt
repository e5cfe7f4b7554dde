package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class SleepSessionManager @Inject constructor(
    private val sleepReportRepository: SleepReportRepository,
    private val sleepMonitorOrchestrator: SleepMonitorOrchestrator,
    private val sleepMonitorServiceController: SleepMonitorServiceController
) {

    private val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)

    private var currentSessionId: Long? = null
    private var currentSessionStartTimeMillis: Long = 0L

    suspend fun recoverActiveSessionIfNeeded(): Boolean {
        // A session already held in memory wins over anything persisted. If it is still open (no
        // user end and no end time) it is reported as active without restarting anything.
        // Otherwise the persisted runtime state and the in-memory state are both dropped.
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
            // A missing or ended session means the runtime state is stale, so it is cleared
            // instead of resumed.
            if (session?.userEndTimeMillis != null || session?.endTimeMillis != null || session == null) {
                sleepReportRepository.clearRuntimeState()
                hardClearEndedSessionState()
                return false
            }

            currentSessionId = session.id
            // The start time comes from the runtime state, not from the session row, so a resumed
            // session keeps the start it was running with.
            setCurrentSessionStartTimeMillis(runtimeStartTime)
            val recoveredRequest = resolveAssistantDisplayRequest(runtime.toLaunchRequest())
            _currentRequest.value = recoveredRequest
            sleepMonitorServiceController.ensureServiceRunning(session.id, runtimeStartTime, true)
            sleepMonitorOrchestrator.startOrResume(session.id, runtimeStartTime, true)
            enableSmartStopByDefault()
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return true
        }

        val latestSession = sleepReportRepository.getLatestActiveSession() ?: return false

        if (latestSession.userEndTimeMillis != null || latestSession.endTimeMillis != null) {
            sleepReportRepository.clearRuntimeState()
            hardClearEndedSessionState()
            return false
        }

        currentSessionId = latestSession.id
        // A userStartTimeMillis of 0 or less counts as unset. The fallback order is
        // monitorStartTimeMillis, then startTimeMillis.
        setCurrentSessionStartTimeMillis(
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
     * This only reports a candidate; it never resumes a session. It returns null whenever a
     * session is already held in memory, and clears state only if that session has ended.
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
            // Mode and title saved in the runtime state take precedence over the session's own
            // values.
            return SleepRecordRecoveryCandidate(
                sessionId = session.id,
                startTimeMillis = runtimeStartTime,
                lastActiveTimeMillis = runtime.lastActiveTimeMillis,
                mode = runtime.mode ?: session.mode,
                title = runtime.title ?: session.contentTitle
            )
        }

        val latestSession = sleepReportRepository.getLatestActiveSession() ?: return null
        if (latestSession.userEndTimeMillis != null || latestSession.endTimeMillis != null) {
            sleepReportRepository.clearRuntimeState()
            return null
        }

        // lastActiveTimeMillis falls back from heartbeat to last sample to start time. For
        // example, with no heartbeat and no samples, it equals startTimeMillis.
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
            title = latestSession.contentTitle
        )
    }

}
