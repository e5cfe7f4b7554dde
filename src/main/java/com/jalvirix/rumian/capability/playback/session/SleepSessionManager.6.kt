package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the active launch request plus the session id and start time. Alarm and snooze changes are
 * written to the report repository only when a session id exists.
 */
@Singleton
class SleepSessionManager @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val wakeAlarmManager: WakeAlarmManager,
    private val sleepReportRepository: SleepReportRepository,
    private val sleepMonitorServiceController: SleepMonitorServiceController
) {
    private val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)
    /**
     * Only the stop-and-report path runs under this lock, so two stop calls cannot build a report
     * at the same time.
     */
    private val sessionOperationMutex = Mutex()
    private var currentSessionId: Long? = null
    /**
     * 0 means no session start is known; updateWakeAlarm then measures a nap from the current time
     * instead.
     */
    private var currentSessionStartTimeMillis: Long = 0L
    suspend fun updateWakeAlarm(hour24: Int?, minute: Int?, napMinutes: Int?) {
        // Recovery is tried once when nothing is in memory. If there is still no request, the call
        // returns without scheduling anything.
        if (_currentRequest.value == null) {
            recoverActiveSessionIfNeeded()
        }
        val request = _currentRequest.value ?: return
        val updatedRequest = if (request.mode == SleepLaunchMode.Nap) {
            val sanitizedNapMinutes = NapDurationPolicy.sanitize(napMinutes ?: request.napMinutes)
            // A nap alarm counts from the session start, or from now if no session has started yet
            val startTimeMillis = currentSessionStartTimeMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
            val scheduledTimestamp = wakeAlarmManager.scheduleForNapFromStart(
                sessionStartTimeMillis = startTimeMillis,
                napMinutes = sanitizedNapMinutes,
                title = request.title?.takeIf { it.isNotBlank() } ?: "小憩唤醒"
            )
            // The stored hour and minute come from the scheduled timestamp in the device zone. For
            // example, a start at 23:50 plus 20 minutes gives 00:10, stored as hour 0 and minute
            // 10.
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
            // The fallback is eight hours from now and wraps past midnight, so 22:xx gives hour 6.
            // Values passed in are clamped, not rejected.
            val safeHour = (hour24 ?: request.alarmHour24 ?: LocalTime.now().plusHours(8).hour).coerceIn(0, 23)
            val safeMinute = (minute ?: request.alarmMinute ?: LocalTime.now().minute).coerceIn(0, 59)
            wakeAlarmManager.scheduleForSleep(
                hourOfDay = safeHour,
                minute = safeMinute,
                title = request.title?.takeIf { it.isNotBlank() } ?: "睡眠唤醒"
            )
            request.copy(
                alarmEnabled = true,
                alarmHour24 = safeHour,
                alarmMinute = safeMinute,
                napMinutes = null
            )
        }
        _currentRequest.value = updatedRequest
        // Without a session id nothing is persisted. Only the playback sync and the notification
        // refresh run.
        val sessionId = currentSessionId ?: run {
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return
        }
        sleepReportRepository.updateSessionAlarm(sessionId, updatedRequest)
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            sessionStartTimeMillis = currentSessionStartTimeMillis,
            request = updatedRequest,
            isActive = true,
            isPlaybackActive = true,
            currentTrackKey = null
        )
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
    }
    suspend fun snoozeMinutes(minutes: Int) {
        if (_currentRequest.value == null) {
            recoverActiveSessionIfNeeded()
        }
        val current = _currentRequest.value ?: return
        // 0 becomes 1 and 90 becomes 60.
        val safeMinutes = minutes.coerceIn(1, 60)
        // This can cross midnight: 23:58 plus 5 minutes gives hour 0, minute 3.
        val nextAlarmTime = LocalDateTime.now().plusMinutes(safeMinutes.toLong())
        val updatedRequest = when (current.mode) {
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
        // Both modes use the relative nap alarm, so a snooze always counts from now, even in Sleep
        // mode.
        wakeAlarmManager.scheduleForNap(
            minutes = safeMinutes,
            title = "再睡 $safeMinutes 分钟"
        )
        // Everything is stopped first so playback restarts cleanly from the updated request.
        playbackManager.stopAll()
        startPlaybackOnly(updatedRequest)
        val sessionId = currentSessionId ?: run {
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return
        }
        sleepReportRepository.updateSessionAlarm(sessionId, updatedRequest)
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            sessionStartTimeMillis = currentSessionStartTimeMillis,
            request = updatedRequest,
            isActive = true,
            isPlaybackActive = true,
            currentTrackKey = null
        )
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
    }
    suspend fun snoozeFiveMinutes() {
        snoozeMinutes(5)
    }
    suspend fun finishFromWakeAlarm(): StopSleepReportResult {
        if (_currentRequest.value == null) {
            recoverActiveSessionIfNeeded()
        }
        // Recovery runs before and outside the locked stop.
        return stopAndBuildReportWithResult(endReason = "WAKE_ALARM")
    }
    suspend fun stopAndBuildReportWithResult(
        endReason: String = "MANUAL_LONG_PRESS_STOP"
    ): StopSleepReportResult {
        return sessionOperationMutex.withLock {
            stopAndBuildReportWithResultInternal(endReason)
        }
    }
}
