package com.jalvirix.rumian.capability.playback.session

import android.util.Log
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.core.observability.CrashReporter
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SleepSessionManager @Inject constructor(
    private val sleepReportRepository: SleepReportRepository,
    private val sleepMonitorServiceController: SleepMonitorServiceController,
    private val sleepMonitorOrchestrator: SleepMonitorOrchestrator
) {

    private val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)

    private var currentSessionId: Long? = null
    private var currentSessionStartTimeMillis: Long = 0L

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later foreground
     * restores can still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * 恢复中断的睡眠记录。
     * 返回 true 表示已成功恢复，false 表示无需恢复或无可恢复记录。
     */
    suspend fun continueInterruptedSleepRecord(): Boolean {
        val runtimeState = sleepReportRepository.getRuntimeState()
        val runtimeSessionId = runtimeState?.activeSessionId
        val runtimeSessionStartTime = runtimeState?.sessionStartTimeMillis
        if (runtimeState != null && runtimeSessionId != null && runtimeSessionStartTime != null) {
            val session = sleepReportRepository.getSession(runtimeSessionId)
            // A missing or already-ended session means the saved runtime state is stale: it is
            // cleared and nothing is resumed.
            if (session == null || session.userEndTimeMillis != null || session.endTimeMillis != null) {
                sleepReportRepository.clearRuntimeState()
                hardClearEndedSessionState()
                return false
            }

            currentSessionId = session.id
            setCurrentSessionStartTimeMillis(runtimeSessionStartTime)

            val restoredRequest = runtimeState.toLaunchRequest()
            val resolvedRestoredRequest = resolveAssistantDisplayRequest(restoredRequest)
            _currentRequest.value = resolvedRestoredRequest

            sleepMonitorServiceController.ensureServiceRunning(
                sessionId = session.id,
                startTimeMillis = currentSessionStartTimeMillis,
                isMonitoringEnabled = true
            )
            sleepMonitorOrchestrator.startOrResume(
                sessionId = session.id,
                sessionStartTimeMillis = currentSessionStartTimeMillis,
                isMonitoringEnabled = true
            )
            enableSmartStopByDefault()
            // Playback resumes only if it was active when the state was saved and the request
            // still has an assistant target.
            if (runtimeState.playbackActive && resolvedRestoredRequest.hasAssistantPlaybackTarget()) {
                restoreAssistantPlaybackWithoutBlockingSession(resolvedRestoredRequest)
            }
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return true
        }

        val latestActiveSession = sleepReportRepository.getLatestActiveSession() ?: return false
        if (latestActiveSession.userEndTimeMillis != null || latestActiveSession.endTimeMillis != null) {
            sleepReportRepository.clearRuntimeState()
            hardClearEndedSessionState()
            return false
        }

        currentSessionId = latestActiveSession.id
        // The start time falls back in order: the user start if above zero, then the monitor
        // start, then the session start. For example, a user start of 0 and a monitor start of
        // 1000 give 1000.
        setCurrentSessionStartTimeMillis(
            latestActiveSession.userStartTimeMillis.takeIf { it > 0L }
                ?: latestActiveSession.monitorStartTimeMillis
                ?: latestActiveSession.startTimeMillis
        )

        val restoredRequest = latestActiveSession.toLaunchRequest()
        val resolvedRestoredRequest = resolveAssistantDisplayRequest(restoredRequest)
        _currentRequest.value = resolvedRestoredRequest
        // This path had no runtime state, so one is saved now. Playback is recorded as inactive,
        // and no playback is resumed in this branch.
        sleepReportRepository.saveRuntimeState(
            sessionId = latestActiveSession.id,
            sessionStartTimeMillis = currentSessionStartTimeMillis,
            request = resolvedRestoredRequest,
            isMonitoringEnabled = true,
            playbackActive = false,
            playingUrl = null
        )
        sleepMonitorServiceController.ensureServiceRunning(
            sessionId = latestActiveSession.id,
            startTimeMillis = currentSessionStartTimeMillis,
            isMonitoringEnabled = true
        )
        sleepMonitorOrchestrator.startOrResume(
            sessionId = latestActiveSession.id,
            sessionStartTimeMillis = currentSessionStartTimeMillis,
            isMonitoringEnabled = true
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
        val recovery = getPendingSleepRecordRecovery()
        // Without a pending recovery, the stop runs on whatever session this manager already
        // holds.
        if (recovery != null) {
            currentSessionId = recovery.sessionId
            setCurrentSessionStartTimeMillis(recovery.startTimeMillis)
        }
        return stopAndBuildReportWithResult("MANUAL_CONFIRM_FROM_INTERRUPTION_DIALOG")
    }

    /**
     * 返回报告 ID（若有），不区分是否跳过。
     */
    suspend fun endInterruptedSleepRecord(): Long? {
        return when (val result = endInterruptedSleepRecordWithResult()) {
            is StopSleepReportResult.ReportGenerated -> result.reportId
            StopSleepReportResult.NoActiveSession -> null
            is StopSleepReportResult.ReportSkippedDurationTooShort -> null
        }
    }

    fun hasActiveSleepSession(): Boolean {
        // This reflects only in-memory state. It stays false until a session is started or
        // restored in this process.
        return currentSessionId != null
    }

    /**
     * 应用进入前台时调用。
     *
     * 在内部作用域中异步恢复基础运行态。
     */
    fun onAppMovedToForeground() {
        scope.launch {
            try {
                // The session id and start time are read once, so the checks below all use the
                // same values even if the fields change meanwhile.
                val activeId = currentSessionId
                if (activeId != null) {
                    val session = sleepReportRepository.getSession(activeId)
                    if (session == null || session.userEndTimeMillis != null || session.endTimeMillis != null) {
                        sleepReportRepository.clearRuntimeState()
                        hardClearEndedSessionState()
                        return@launch
                    }
                }

                sleepMonitorOrchestrator.onAppForegrounded()
                val startTime = currentSessionStartTimeMillis
                // A start time of 0 means none has been set. The service is only ensured when both
                // an id and a real start time are known.
                if (activeId != null && startTime > 0L) {
                    sleepMonitorServiceController.ensureServiceRunning(
                        sessionId = activeId,
                        startTimeMillis = startTime,
                        isMonitoringEnabled = true
                    )
                    startPlaybackRuntimeSync()
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine still stops when the scope is
                // cancelled, instead of being logged and reported as a restore failure.
                throw e
            } catch (throwable: Throwable) {
                Log.e("SleepSessionManager", "foreground sleep runtime restore failed", throwable)
                CrashReporter.recordNonFatal("sleep_runtime", "app_foreground_restore", throwable)
            }
        }
    }

}
