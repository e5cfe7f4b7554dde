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
    private val sleepReportRepository: SleepReportRepository,
    private val sleepMonitorOrchestrator: SleepMonitorOrchestrator,
    private val soundEventDetector: SoundEventDetector,
    private val sleepMonitorServiceController: SleepMonitorServiceController,
) {
    private val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)
    val currentRequest: StateFlow<SleepLaunchRequest?> = _currentRequest.asStateFlow()
    private val _sessionStartTimeMillis = MutableStateFlow<Long?>(null)
    val sessionStartTimeMillis: StateFlow<Long?> = _sessionStartTimeMillis.asStateFlow()

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others started in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    suspend fun start(request: SleepLaunchRequest) {
        sessionOperationMutex.withLock {
            // An unfinished session is recovered instead of starting a new one.
            if (currentSessionId != null || sleepReportRepository.getLatestActiveSession() != null) {
                // Only a successful recovery ends start here; if recovery reports false, a fresh
                // session is created instead.
                if (recoverActiveSessionIfNeeded()) return@withLock
            }
            startInternal(request)
        }
    }

    private suspend fun startInternal(request: SleepLaunchRequest) {
        val assistantPlaybackState = playbackManager.state.value
        val hasActiveAssistantPlayback = assistantPlaybackState.hasUsableAssistantPlayback()
        // While usable assistant playback is running, the session is built from what is already
        // playing rather than from the caller's request.
        val assistantRequest = when {
            hasActiveAssistantPlayback -> assistantPlaybackState.toSleepLaunchRequest(request)
            else -> request
        }
        val startTime = System.currentTimeMillis()
        // The alarm is scheduled before the session row is written so the stored request carries
        // the resolved alarm hour, minute and nap length.
        val scheduledRequest = scheduleWakeAlarmForSessionStart(
            request = assistantRequest,
            sessionStartTimeMillis = startTime,
        )
        _currentRequest.value = scheduledRequest
        // Playback is stopped only when there is nothing to hand off; handed-off playback keeps
        // running uninterrupted.
        if (!hasActiveAssistantPlayback) {
            playbackManager.stopAll()
        }
        val sessionId = sleepReportRepository.createSession(
            mode = scheduledRequest.mode.name,
            recommendTargetType = scheduledRequest.recommendTargetType,
            recommendContentId = scheduledRequest.recommendContentId,
            launchTitle = scheduledRequest.title,
            mixTrackSnapshotJson = scheduledRequest.mixTrackSnapshotJson,
            wakeAlarmEnabled = scheduledRequest.alarmEnabled,
            wakeAlarmHour24 = scheduledRequest.alarmHour24,
            wakeAlarmMinute = scheduledRequest.alarmMinute,
            napDurationMinutes = scheduledRequest.napMinutes,
        )
        // These are set before runtime state is saved, and the setter also publishes the start
        // time to observers.
        currentSessionId = sessionId
        currentSessionStartTimeMillis = startTime
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startedAt = currentSessionStartTimeMillis,
            request = scheduledRequest,
            sessionActive = true,
            assistantPlaybackHandoff = hasActiveAssistantPlayback,
            sleepState = null,
        )
        // The service is started without asking for permissions; the permission request is left to
        // the orchestrator call below.
        sleepMonitorServiceController.ensureServiceRunning(
            sessionId = sessionId,
            sessionStartedAt = currentSessionStartTimeMillis,
            requestPermissions = false,
        )
        sleepMonitorOrchestrator.startOrResume(
            sessionId = sessionId,
            sessionStartedAt = currentSessionStartTimeMillis,
            requestPermissions = true,
        )
        enableSmartStopByDefault()
        startPlaybackRuntimeSync()
        sleepMonitorServiceController.refreshNotification()
        // With a handoff the existing playback continues, so no new background playback is
        // launched.
        if (!hasActiveAssistantPlayback) {
            startAssistantPlaybackInBackground(
                request = scheduledRequest,
                sessionId = sessionId,
                sessionStartTimeMillis = currentSessionStartTimeMillis,
            )
        }
    }

    private fun enableSmartStopByDefault() {
        // A timer that is already running is left as it is rather than replaced by the smart
        // timer.
        if (!playbackManager.timerState.value.isActive) {
            playbackManager.setSmartSleepTimer()
        }
    }

    private fun scheduleWakeAlarmForSessionStart(
        request: SleepLaunchRequest,
        sessionStartTimeMillis: Long,
    ): SleepLaunchRequest {
        if (!request.alarmEnabled) {
            // A disabled alarm also cancels any alarm still pending from before, and the returned
            // request is explicitly marked disabled.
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

    private fun scheduleNapWakeAlarmForSessionStart(
        request: SleepLaunchRequest,
        sessionStartTimeMillis: Long,
    ): SleepLaunchRequest {
        // The sanitized value replaces the requested one in the returned request, so the session
        // stores what was actually scheduled.
        val napMinutes = NapDurationPolicy.sanitize(request.napMinutes)
        // A null or blank title falls back to the default nap title.
        val title = request.title?.takeIf { it.isNotBlank() } ?: "小憩唤醒"
        val wakeTime = wakeAlarmManager.scheduleForNapFromStart(
            startTimeMillis = sessionStartTimeMillis,
            minutes = napMinutes,
            title = title,
        )
        // Hour and minute use the device zone, so a returned wake time of 00:10 local is stored as
        // hour 0, minute 10 even when the nap began the previous day.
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
     * Serializes start so two concurrent launches cannot both pass the active-session check and
     * create two sessions.
     */
    private val sessionOperationMutex = Mutex()
    private var currentSessionId: Long? = null

    // Non-positive start times are published as "no session".
    private var currentSessionStartTimeMillis: Long = 0L
        set(value) {
            field = value
            _sessionStartTimeMillis.value = value.takeIf { it > 0L }
        }
    private var playbackRuntimeSyncJob: Job? = null
}
