package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class SleepSessionManager @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val wakeAlarmManager: WakeAlarmManager,
    private val sleepReportRepository: SleepReportRepository,
    private val sleepMonitorOrchestrator: SleepMonitorOrchestrator,
    private val sleepMonitorServiceController: SleepMonitorServiceController
) {
    private val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)

    private var currentSessionId: Long? = null
    private var currentSessionStartTimeMillis: Long = 0L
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
        // Background events are forwarded to the monitor only while a sleep session is active.
        if (!hasActiveSleepSession()) return
        sleepMonitorOrchestrator.onAppBackgrounded()
    }

    suspend fun resumeCurrentSessionPlayback() {
        val request = _currentRequest.value ?: return
        // Playback is restored before the session check, so it resumes even when runtime state
        // cannot be saved.
        val resumed = restoreAssistantPlaybackWithoutBlockingSession(request)
        val sessionId = currentSessionId ?: return
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            request = request,
            wakeAlarmEnabled = true,
            playbackAnchorActive = resumed,
            null
        )
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
    }

    suspend fun pauseForWakeAlarm() {
        // Playback stops before runtime state is saved, which records the playback anchor as
        // inactive.
        playbackManager.stopAll()
        currentSessionId?.let { sessionId ->
            sleepReportRepository.saveRuntimeState(
                sessionId = sessionId,
                startTimeMillis = currentSessionStartTimeMillis,
                request = _currentRequest.value,
                wakeAlarmEnabled = true,
                playbackAnchorActive = false,
                null
            )
        }
        sleepMonitorServiceController.refreshNotification()
    }

    fun refreshMonitorFeatureSettings() {
        sleepMonitorServiceController.refreshNotification()
    }

    suspend fun setWakeAlarmEnabled(enabled: Boolean) {
        // A null request may only mean the in-memory state was lost, so persisted session state is
        // recovered before giving up.
        if (_currentRequest.value == null) {
            recoverActiveSessionIfNeeded()
        }
        // With no request even after recovery, the call does nothing and no alarm is scheduled or
        // cancelled.
        val current = _currentRequest.value ?: return
        val updated = if (!enabled) {
            wakeAlarmManager.cancel()
            current.copy(
                wakeAlarmEnabled = false
            )
        } else if (current.mode == SleepLaunchMode.Nap) {
            val minutes = NapDurationPolicy.sanitize(current.napMinutes)
            // Minutes count from the session start, so toggling the alarm mid-nap keeps the
            // original end time; a start of 0 means none was recorded, and the current time is
            // used instead.
            val sessionStart = currentSessionStartTimeMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
            val alarmLabel = current.title?.takeIf { it.isNotBlank() } ?: "小憩唤醒"
            val triggerAt = wakeAlarmManager.scheduleForNapFromStart(
                sessionStartTimeMillis = sessionStart,
                minutes = minutes,
                alarmLabel = alarmLabel
            )
            // The trigger instant is converted to device-local wall time, so the stored hour and
            // minute match when the nap alarm will actually ring.
            val localTime = Instant.ofEpochMilli(triggerAt)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime()
            current.copy(
                wakeAlarmEnabled = true,
                alarmHour24 = localTime.hour,
                alarmMinute = localTime.minute,
                napMinutes = minutes
            )
        } else {
            // Eight hours from now wraps past midnight, e.g. 23:30 gives 07:30.
            val fallback = LocalTime.now().plusHours(8)
            // Stored values outside the clock range are clamped, e.g. an hour of 25 becomes 23.
            val finalHour = (current.alarmHour24 ?: fallback.hour).coerceIn(0, 23)
            val finalMinute = (current.alarmMinute ?: fallback.minute).coerceIn(0, 59)
            val alarmLabel = current.title?.takeIf { it.isNotBlank() } ?: "睡眠唤醒"
            wakeAlarmManager.scheduleForSleep(
                hour24 = finalHour,
                minute = finalMinute,
                alarmLabel = alarmLabel
            )
            current.copy(
                wakeAlarmEnabled = true,
                alarmHour24 = finalHour,
                alarmMinute = finalMinute,
                napMinutes = null
            )
        }

        _currentRequest.value = updated

        // Without a session id the new request lives only in memory; nothing is written to the
        // repository.
        val sessionId = currentSessionId
        if (sessionId == null) {
            startPlaybackRuntimeSync()
            sleepMonitorServiceController.refreshNotification()
            return
        }

        sleepReportRepository.updateSessionAlarm(sessionId, updated)
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = currentSessionStartTimeMillis,
            request = updated,
            wakeAlarmEnabled = true,
            playbackAnchorActive = true,
            null
        )
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
    }

}
