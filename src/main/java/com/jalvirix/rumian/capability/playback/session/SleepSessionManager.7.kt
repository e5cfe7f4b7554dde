package com.jalvirix.rumian.capability.playback.session

import android.util.Log
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.sleepmonitor.audio.SoundEventDetector
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.data.repository.report.FinishSessionReportResult
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SleepSessionManager @Inject constructor(
    private val sleepReportRepository: SleepReportRepository,
    private val wakeAlarmManager: WakeAlarmManager,
    private val playbackManager: AudioPlaybackManager,
    private val sleepMonitorOrchestrator: SleepMonitorOrchestrator,
    private val soundEventDetector: SoundEventDetector,
    private val sleepMonitorServiceController: SleepMonitorServiceController,
) {
    private var currentSessionId: Long? = null

    private suspend fun stopAndBuildReportWithResultInternal(
        endReason: String,
    ): StopSleepReportResult {
        // The in-memory id takes precedence; the latest active persisted session is the fallback.
        // With neither, leftover runtime state and the service are still cleared.
        val sessionId =
            currentSessionId
                ?: sleepReportRepository.getLatestActiveSession()?.id
                ?: run {
                    hardClearEndedSessionState()
                    sleepReportRepository.clearRuntimeState()
                    sleepMonitorServiceController.stopService()
                    return StopSleepReportResult.NoActiveSession
                }
        // One timestamp is shared by the orchestrator calls and the session end time, so they all
        // agree on when the session ended.
        val nowMillis = System.currentTimeMillis()
        stopPlaybackRuntimeSync()
        sleepReportRepository.clearRuntimeState()
        wakeAlarmManager.cancel()
        playbackManager.stopAll()
        sleepMonitorOrchestrator.prepareForStop(sessionId, nowMillis)
        // A false result means the detector timed out; the report is still built, but only from
        // events already persisted.
        if (!soundEventDetector.stopAndAwait()) {
            Log.w(
                TAG,
                "audio detector did not stop within timeout; generating report with persisted events",
            )
        }
        sleepMonitorOrchestrator.stop(sessionId, nowMillis)
        val finishResult =
            try {
                // Report generation runs on the Default dispatcher, off the caller's context.
                withContext(Dispatchers.Default) {
                    finishSessionResult(
                        sessionId,
                        endReason = endReason,
                        endTsMs = nowMillis,
                    )
                }
            } catch (error: Throwable) {
                // On failure the same cleanup runs before rethrowing, so the service and session
                // state are torn down even when no report is produced.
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
        // Cleanup failures are only logged, so a generated report id is still returned.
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
     * Returns null both when no session exists and when the report was skipped as too short.
     */
    suspend fun stopAndBuildReport(endReason: String = "MANUAL_LONG_PRESS_STOP"): Long? {
        return when (val result = stopAndBuildReportWithResult(endReason)) {
            is StopSleepReportResult.ReportGenerated -> result.reportId
            StopSleepReportResult.NoActiveSession -> null
            is StopSleepReportResult.ReportSkippedDurationTooShort -> null
        }
    }

    companion object {
        private const val TAG = "SleepSessionManager"
    }
}
