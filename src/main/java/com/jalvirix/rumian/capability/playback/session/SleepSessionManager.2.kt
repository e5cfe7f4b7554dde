package com.jalvirix.rumian.capability.playback.session

import android.util.Log
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import java.time.LocalTime
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@Singleton
class SleepSessionManager @Inject constructor(
    private val wakeAlarmManager: WakeAlarmManager,
    private val sleepReportRepository: SleepReportRepository,
    private val sleepMonitorServiceController: SleepMonitorServiceController,
) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the other sessions' work; all launches
     * run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)

    private var currentSessionId: Long? = null

    // Without an explicit alarm time the wake alarm defaults to eight hours from now.
    private fun scheduleSleepWakeAlarmForSessionStart(request: SleepLaunchRequest): SleepLaunchRequest {
        // LocalTime wraps past midnight, so 23:30 becomes 07:30.
        val futureWake = LocalTime.now().plusHours(8)
        // Out-of-range values are clamped, so 25 becomes 23 rather than failing.
        val wakeHour = request.alarmHour24?.coerceIn(0, 23) ?: futureWake.hour
        val wakeMinute = request.alarmMinute?.coerceIn(0, 59) ?: futureWake.minute
        wakeAlarmManager.scheduleForSleep(
            hour24 = wakeHour,
            minute = wakeMinute,
            title = request.title?.takeIf { it.isNotBlank() } ?: "睡眠唤醒",
        )
        return request.copy(
            sleepAlarmEnabled = true,
            alarmHour24 = wakeHour,
            alarmMinute = wakeMinute,
            alarmTriggerAtMillis = null,
        )
    }

    private fun startAssistantPlaybackInBackground(
        request: SleepLaunchRequest,
        sessionId: Long,
        startTimeMillis: Long,
    ) {
        // With no playback target, nothing is launched and the notification is not refreshed.
        if (!hasAssistantPlaybackTarget(request)) return
        scope.launch {
            try {
                val displayRequest = resolveAssistantDisplayRequest(request)
                // Resolving the display request can suspend, and a newer session may start
                // meanwhile; a stale result must not overwrite its request or persisted state.
                if (currentSessionId != sessionId) return@launch
                _currentRequest.value = displayRequest
                sleepReportRepository.updateSessionPlaybackTarget(sessionId, displayRequest)
                sleepReportRepository.saveRuntimeState(
                    sessionId = sessionId,
                    startTimeMillis = startTimeMillis,
                    latestRequest = displayRequest,
                    sessionActive = true,
                    playbackBooting = false,
                    null,
                )
                startPlaybackOnly(displayRequest)
            } catch (error: CancellationException) {
                // Cancellation is rethrown so it stops the coroutine instead of being logged and
                // saved as a playback failure.
                throw error
            } catch (error: Throwable) {
                Log.w(
                    "SleepSessionManager",
                    "start assistant playback failed: targetType=${request.recommendTargetType}, targetId=${request.recommendContentId}, kind=${request.assistantKind}",
                    error,
                )
                if (currentSessionId == sessionId) {
                    // The original request is saved with playbackBooting false, so a failed start
                    // is not left marked as booting.
                    sleepReportRepository.saveRuntimeState(
                        sessionId = sessionId,
                        startTimeMillis = startTimeMillis,
                        latestRequest = request,
                        sessionActive = true,
                        playbackBooting = false,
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
}
