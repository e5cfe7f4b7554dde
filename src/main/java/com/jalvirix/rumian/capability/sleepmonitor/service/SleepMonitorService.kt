/*
 * Runs sleep monitoring as a foreground service that drives a motion sampler and a microphone
 * sound detector and feeds their readings into the injected orchestrator, the realtime monitor
 * center and the sleep report repository. Start-or-resume and refresh intents run on an IO
 * coroutine scope under one mutex, so collectors are never started and torn down at the same time.
 * A stop intent raises a graceful-stop flag, flushes the orchestrator, shuts the collectors down
 * and removes the notification. The session comes from the intent extras, else from cached runtime
 * state, else from the latest active session. Detected sound events are scored, stored as
 * metadata, pruned by the retention policy and optionally saved as clips.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.jalvirix.rumian.capability.playback.session.toLaunchRequest
import com.jalvirix.rumian.capability.sleepmonitor.audio.AudioClipWriter
import com.jalvirix.rumian.capability.sleepmonitor.audio.DetectedSoundEvent
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioRetentionPolicy
import com.jalvirix.rumian.capability.sleepmonitor.audio.SoundEventDetector
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter
import com.jalvirix.rumian.capability.sleepmonitor.sensor.MotionSampler
import com.jalvirix.rumian.capability.sleepmonitor.sensor.MotionSamplerStartResult
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.data.repository.report.SleepReportRepository

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@AndroidEntryPoint
class SleepMonitorService : Hilt_SleepMonitorService() {

    @Inject lateinit var motionSampler: MotionSampler
    @Inject lateinit var soundEventDetector: SoundEventDetector
    @Inject lateinit var sleepMonitorOrchestrator: SleepMonitorOrchestrator
    @Inject lateinit var sleepMonitorSettingsRepository: SleepMonitorFeatureSettingsRepository
    @Inject lateinit var audioClipWriter: AudioClipWriter
    @Inject lateinit var sleepAudioEventDao: SleepAudioEventDao
    @Inject lateinit var audioRetentionPolicy: SleepAudioRetentionPolicy
    @Inject lateinit var sleepRealtimeMonitorCenter: SleepRealtimeMonitorCenter
    @Inject lateinit var notificationFactory: SleepMonitorNotificationFactory
    @Inject lateinit var sleepReportRepository: SleepReportRepository

    /**
     * SupervisorJob keeps one failing child, such as a clip save, from cancelling the scope and
     * the other work. The IO dispatcher hosts the mutex-guarded lifecycle work and the repository
     * calls. onDestroy cancels the whole scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held for the whole of each start, refresh and stop handler, so these run one at a time in
     * arrival order.
     */
    private val collectorLifecycleMutex = Mutex()
    internal val audioRetentionMutex = Mutex()

    /**
     * A null id, or a start time of 0, means no session is bound; takeIf { it > 0L } turns the 0
     * into null wherever both values are needed.
     */
    private var currentSessionId: Long? = null
    private var currentSessionStartTimeMillis: Long = 0L
    /**
     * Both this flag and motionCollectorActive must be true, together with a matching id and start
     * time, before a start request counts as the same session.
     */
    private var collectorsStarted: Boolean = false
    private var motionCollectorActive: Boolean = false
    /**
     * Volatile because these flags are written and read from different threads: the stop flag is
     * set on the main thread and read in IO coroutines, and the audio flag is read inside the
     * detector's failure callback.
     */
    @Volatile private var audioCollectorActive: Boolean = false
    @Volatile private var gracefulStopInProgress: Boolean = false
    /**
     * Time of the last posted notification, used to throttle non-forced refreshes.
     */
    private var lastNotificationRefreshAtMillis: Long = 0L
    /**
     * Held only while motion capture is active on a non-wake-up sensor; see updateMotionWakeLock.
     */
    private var motionWakeLock: PowerManager.WakeLock? = null

    private var userPresentReceiverRegistered: Boolean = false

    /**
     * ACTION_USER_PRESENT arrives when the user unlocks the device, and each one is passed to the
     * orchestrator as a phone interaction.
     */
    private val userPresentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_USER_PRESENT) {
                sleepMonitorOrchestrator.onPhoneInteraction()
                Log.d(TAG, "phone interaction recorded")
            }
        }
    }

    override fun onCreate() {
        // For an @AndroidEntryPoint service, Hilt injects the fields in super.onCreate(), so this
        // call must come before any injected field is used below.
        super.onCreate()
        createNotificationChannelIfNeeded()
        registerUserPresentReceiver()
        // Enters the foreground at creation, before any intent is handled. The microphone type is
        // requested only when permission and the sampling setting both allow it, and the status
        // text names whichever of the two is missing.
        val audioPermissionGranted = hasRecordAudioPermission()
        val settings = sleepMonitorSettingsRepository.getSnapshot()
        val preferMicrophoneType = audioPermissionGranted && settings.microphoneSamplingEnabled
        val initialNotificationText = when {
            !audioPermissionGranted -> "基础睡眠监测中 · 麦克风未授权"
            !settings.microphoneSamplingEnabled -> "基础睡眠监测中 · 声音监测已关闭"
            else -> "睡眠监测服务准备中"
        }
        val startedForeground = startForegroundSafely(
            statusText = initialNotificationText,
            preferMicrophoneType = preferMicrophoneType
        )
        // If no form of startForeground succeeded, the service ends itself instead of running in
        // the background.
        if (!startedForeground) {
            stopSelf()
        }
    }

    /**
     * Binding is not supported; the service is driven only by the start, refresh and stop intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        // An intent without an action stops the service. Every path returns START_NOT_STICKY, so
        // the system does not recreate the service by itself after killing it.
        if (intent == null || action == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        when (action) {
            ACTION_START_OR_RESUME -> {
                // Missing extras fall back to -1, and takeIf maps every non-positive value to
                // null, so 0 and -1 both count as absent.
                val sessionId = intent.getLongExtra(EXTRA_SESSION_ID, -1L).takeIf { it > 0L }
                val sessionStartTimeMillis = intent.getLongExtra(EXTRA_SESSION_START_TIME, -1L).takeIf { it > 0L }
                val restoreIfNeeded = intent.getBooleanExtra(EXTRA_RESTORE_IF_NEEDED, false)
                serviceScope.launch {
                    collectorLifecycleMutex.withLock {
                        // A stop already in progress wins: start coroutines that get the mutex
                        // after a stop has begun return without touching any collector.
                        if (gracefulStopInProgress) {
                            return@withLock
                        }
                        // 意图未携带完整会话时，允许从持久化状态恢复
                        startOrRestoreSession(
                            incomingSessionId = sessionId,
                            incomingStartTimeMillis = sessionStartTimeMillis,
                            restoreIfNeeded = restoreIfNeeded ||
                                (sessionId == null || sessionStartTimeMillis == null)
                        )
                    }
                }
            }
            ACTION_REFRESH -> {
                serviceScope.launch {
                    collectorLifecycleMutex.withLock {
                        // As with start, a queued refresh is dropped once a graceful stop has
                        // begun.
                        if (gracefulStopInProgress) {
                            return@withLock
                        }
                        refreshAudioRuntimeSettings()
                    }
                }
            }
            ACTION_STOP -> {
                // Repeated stop intents are ignored. The flag is set right away on the main
                // thread, before the coroutine launches, so start and refresh work still queued on
                // the mutex sees it and backs off.
                if (gracefulStopInProgress) {
                    return START_NOT_STICKY
                }
                gracefulStopInProgress = true
                // Reads the session id at the moment the stop arrives, outside the mutex.
                val sessionId = currentSessionId
                serviceScope.launch {
                    collectorLifecycleMutex.withLock {
                        try {
                            // Judging by its failure log, this writes the final sleep sample for
                            // the session; any throwable is caught so shutdown still proceeds.
                            sleepMonitorOrchestrator.stop(sessionId)
                        } catch (throwable: Throwable) {
                            Log.e(TAG, "failed to flush final sleep sample", throwable)
                        } finally {
                            // 无论最终采样是否写入成功，都停止采集并结束服务
                            stopCollectorsAndAwait()
                            // Clearing the session lets later default notification text and
                            // refresh checks see that no session is bound.
                            currentSessionId = null
                            currentSessionStartTimeMillis = 0L
                            stopForeground(STOP_FOREGROUND_REMOVE)
                            stopSelf()
                        }
                    }
                }
                return START_NOT_STICKY
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Removing the app's task from recents stops the service, which then runs the normal onDestroy
     * teardown.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // Uses the non-suspending stop because onDestroy cannot wait. Cancelling the scope last
        // also drops any start, refresh or clip-save coroutine still pending.
        stopCollectorsOnly()
        sleepMonitorOrchestrator.detachFromService()
        unregisterUserPresentReceiver()
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * Resolves the session, re-enters the foreground with service types that match the current
     * settings, then starts collectors as needed. For the same session, motion capture keeps
     * running and only the sound detector restarts, so new settings take effect. Otherwise
     * everything is torn down and started fresh. Runtime state is then saved, and a forced
     * notification is posted.
     */
    private suspend fun startOrRestoreSession(
        incomingSessionId: Long?,
        incomingStartTimeMillis: Long?,
        restoreIfNeeded: Boolean
    ) {
        val resolvedSession = resolveSession(
            incomingSessionId = incomingSessionId,
            incomingStartTimeMillis = incomingStartTimeMillis,
            restoreIfNeeded = restoreIfNeeded
        )
        // When no session can be found, there is nothing to monitor, so the service posts the
        // reason and stops.
        if (resolvedSession == null) {
            stopSelfSafely("未找到活跃睡眠会话，停止监测服务")
            return
        }
        val (sessionId, startTimeMillis) = resolvedSession
        val settings = sleepMonitorSettingsRepository.getSnapshot()
        val audioPermissionGranted = hasRecordAudioPermission()
        val audioSamplingEnabled = audioPermissionGranted && settings.microphoneSamplingEnabled
        // Called again on every start because the microphone service type may differ from the one
        // used in onCreate or in an earlier start.
        val foreground = startForegroundSafely(
            statusText = when {
                !audioPermissionGranted -> "基础睡眠监测中 · 麦克风未授权"
                !settings.microphoneSamplingEnabled -> "基础睡眠监测中 · 声音监测已关闭"
                else -> "正在智能监测睡眠"
            },
            preferMicrophoneType = audioSamplingEnabled
        )
        if (!foreground) {
            stopSelfSafely("睡眠监测服务启动失败，请重新开始")
            return
        }

        // Example: collectors started, motion active, id 42 and start 1000 both matching, so only
        // audio restarts. If motion failed to start earlier, motionCollectorActive is false and
        // the request is treated as new, which retries the sampler.
        val sameSession = collectorsStarted &&
            motionCollectorActive &&
            currentSessionId == sessionId &&
            currentSessionStartTimeMillis == startTimeMillis
        if (!sameSession) {
            // resetRealtime = false keeps the realtime center's values while collectors switch
            // sessions.
            stopCollectorsAndAwait(resetRealtime = false)
        }
        currentSessionId = sessionId
        currentSessionStartTimeMillis = startTimeMillis
        // Runs before either collector starts, so the callbacks registered below only report into
        // an orchestrator that already has this session.
        sleepMonitorOrchestrator.startOrResume(sessionId, startTimeMillis, true)
        val actualAudioMonitoringActive = if (!sameSession) {
            motionCollectorActive = startMotionCollector()
            collectorsStarted = true
            startAudioCollectorIfAllowed(
                audioSamplingEnabled = audioSamplingEnabled,
                saveSoundClipsEnabled = settings.recordSoundEnabled
            )
        } else {
            // Waits for the running detector to stop fully before a fresh one starts with the
            // current settings.
            soundEventDetector.stopAndAwait()
            startAudioCollectorIfAllowed(
                audioSamplingEnabled = audioSamplingEnabled,
                saveSoundClipsEnabled = settings.recordSoundEnabled
            )
        }
        // Records what actually started, not what was requested, so a failed detector start reads
        // as audio off.
        audioCollectorActive = actualAudioMonitoringActive
        sleepMonitorOrchestrator.updateAudioMonitoringEnabled(actualAudioMonitoringActive)
        // Keeps the cached launch request and playback flag and rewrites only the session, the
        // monitoring flag and the audio flag.
        val cachedRuntime = sleepReportRepository.getRuntimeState()
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = startTimeMillis,
            request = cachedRuntime?.toLaunchRequest(),
            monitoringActive = true,
            playbackActive = cachedRuntime?.playbackActive == true,
            audioMonitoringEnabled = actualAudioMonitoringActive
        )
        // The first matching case wins: motion failure, then missing permission, then sampling
        // switched off, then failed audio start, then the resumed-session text. Example:
        // permission granted and sampling on, but the detector returned false, so the
        // audio-start-failed text is shown.
        val statusText = when {
            !motionCollectorActive -> "监测功能受限 · 动作传感器未启动"
            !audioPermissionGranted -> "基础睡眠监测中 · 麦克风未授权"
            !settings.microphoneSamplingEnabled -> "基础睡眠监测中 · 声音监测已关闭"
            audioSamplingEnabled && !actualAudioMonitoringActive -> "基础睡眠监测中 · 声音监测启动失败"
            actualAudioMonitoringActive && sameSession -> "正在智能监测睡眠 · 会话已恢复"
            else -> sleepMonitorOrchestrator.currentNotificationText()
        }
        refreshNotification(statusText, force = true)
    }

    /**
     * Complete extras win outright, whatever the restore flag. Cached runtime state is used next,
     * even when restore is false. Only the database lookup for the latest active session depends
     * on the flag. For that session, the monitor start time is preferred over the session start
     * time.
     */
    private suspend fun resolveSession(
        incomingSessionId: Long?,
        incomingStartTimeMillis: Long?,
        restoreIfNeeded: Boolean
    ): Pair<Long, Long>? {
        if (incomingSessionId != null && incomingStartTimeMillis != null) {
            return incomingSessionId to incomingStartTimeMillis
        }
        val cachedRuntime = sleepReportRepository.getRuntimeState()
        val cachedSessionId = cachedRuntime?.activeSessionId
        val cachedStartTime = cachedRuntime?.sessionStartTimeMillis
        if (cachedSessionId != null && cachedStartTime != null) {
            return cachedSessionId to cachedStartTime
        }
        if (!restoreIfNeeded) {
            return null
        }
        val activeSession = sleepReportRepository.getLatestActiveSession() ?: return null
        return activeSession.id to (activeSession.monitorStartTimeMillis ?: activeSession.startTimeMillis)
    }

    /**
     * Motion intensity is converted with toInt, which truncates toward zero, before it reaches the
     * orchestrator. The capture status goes to both the realtime center and the orchestrator. The
     * wake lock is updated to match. The boolean returned is the sampler's active flag.
     */
    private fun startMotionCollector(): Boolean {
        val startResult = motionSampler.start { motionIntensity ->
            sleepMonitorOrchestrator.updateMotionLevel(motionIntensity.toInt())
        }
        sleepRealtimeMonitorCenter.updateMotionCaptureStatus(
            active = startResult.active,
            wakeUpSensor = startResult.wakeUpSensor,
            sensorName = startResult.sensorName
        )
        sleepMonitorOrchestrator.updateMotionCaptureStatus(
            active = startResult.active,
            wakeUpSensor = startResult.wakeUpSensor,
            sensorName = startResult.sensorName
        )
        updateMotionWakeLock(startResult)
        // A missing accelerometer takes priority over a failed registration when choosing the
        // text.
        val notificationText = when {
            !startResult.sensorAvailable -> "监测功能受限 · 设备无加速度计"
            !startResult.registered -> "监测启动失败 · 请重新开始监测"
            else -> "睡眠监测中"
        }
        Log.i(
            TAG,
            "motionCapture active=${startResult.active}, wakeUp=${startResult.wakeUpSensor}, sensor=${startResult.sensorName ?: "unknown"}"
        )
        refreshNotification(notificationText, force = true)
        return startResult.active
    }

    private fun startAudioCollectorIfAllowed(
        audioSamplingEnabled: Boolean,
        saveSoundClipsEnabled: Boolean
    ): Boolean {
        // With sampling disabled, no detector runs. The realtime noise reading is zeroed, and the
        // status is updated with the current confidence and placement values, so only the text and
        // power mode change. The result is always false.
        if (!audioSamplingEnabled) {
            val notificationText = if (!hasRecordAudioPermission()) {
                "基础睡眠监测中 · 麦克风未授权"
            } else {
                "基础睡眠监测中 · 声音监测已关闭"
            }
            sleepRealtimeMonitorCenter.updateNoiseDb(0)
            sleepRealtimeMonitorCenter.updateStatus(
                statusText = notificationText,
                confidence = sleepRealtimeMonitorCenter.confidence.value,
                phonePlacementQuality = sleepRealtimeMonitorCenter.phonePlacementQuality.value,
                powerMode = sleepMonitorOrchestrator.currentPowerMode()
            )
            return false
        }
        // Returns whatever the detector's start reports, and the callers store that as the actual
        // audio state.
        return soundEventDetector.start(
            onNoiseLevelChanged = { noiseLevel ->
                sleepMonitorOrchestrator.updateNoiseLevel(noiseLevel)
            },
            onSoundLevelChanged = { measurement ->
                sleepMonitorOrchestrator.updateNoiseDb(
                    measurement.roundedDbSpl,
                    measurement.calibrated,
                    measurement.captureMode
                )
            },
            onEventDetected = { detectedEvent ->
                val sessionId = currentSessionId ?: return@start
                val reliabilityConfidence = minOf(
                    detectedEvent.confidence,
                    detectedEvent.reliability
                )
                sleepMonitorOrchestrator.recordSoundEvent(
                    eventType = detectedEvent.eventType,
                    confidence = reliabilityConfidence,
                    peakDb = detectedEvent.peakLevelDb
                )
                refreshNotification(statusText = sleepMonitorOrchestrator.currentNotificationText(), force = false)
                val retentionDecision = runCatching {
                    audioRetentionPolicy.evaluateMetadata(
                        sessionId = sessionId,
                        startTimeMillis = detectedEvent.startTimeMillis,
                        endTimeMillis = detectedEvent.endTimeMillis,
                        note = detectedEvent.note,
                        confidence = reliabilityConfidence,
                        peakLevelDb = detectedEvent.peakLevelDb,
                        existingEvents = sleepAudioEventDao.getBySessionIdBlocking(sessionId)
                    )
                }.onFailure { throwable ->
                    Log.e(TAG, "failed to evaluate sound event metadata retention", throwable)
                }.getOrNull() ?: return@start
                if (!retentionDecision.shouldSave) {
                    return@start
                }
                val eventId = runCatching {
                    sleepAudioEventDao.insertMetadataBlocking(
                        SleepAudioEventEntity(
                            sessionId = sessionId,
                            startTimeMillis = detectedEvent.startTimeMillis,
                            endTimeMillis = detectedEvent.endTimeMillis,
                            eventType = detectedEvent.eventType.name,
                            peakLevelDb = detectedEvent.peakLevelDb,
                            confidence = reliabilityConfidence,
                            clipFilePath = null,
                            clipDurationMs = 0L,
                            note = detectedEvent.note
                        )
                    )
                }.onFailure { throwable ->
                    Log.e(TAG, "failed to persist sound event metadata", throwable)
                }.getOrNull() ?: return@start
                retentionDecision.eventsToDelete.forEach { staleEvent ->
                    audioRetentionPolicy.deleteClipFile(staleEvent.clipFilePath)
                    runCatching {
                        sleepAudioEventDao.deleteByIdBlocking(staleEvent.id)
                    }.onFailure { throwable ->
                        Log.e(TAG, "failed to prune old sound event metadata", throwable)
                    }
                }
                if (saveSoundClipsEnabled) {
                    // Clip saving runs as its own coroutine on the service scope, outside the
                    // detector callback. Under the SupervisorJob a failure there affects only that
                    // save, and onDestroy cancels it.
                    serviceScope.launch {
                        runCatching {
                            saveDetectedSoundEvent(detectedEvent, sessionId, reliabilityConfidence, eventId)
                        }.onFailure { throwable ->
                            Log.e(TAG, "failed to save sound clip", throwable)
                        }
                    }
                }
            },
            onCaptureFailed = {
                handleAudioCaptureFailure()
            }
        )
    }

    /**
     * With no bound session, this falls back to a full start or restore. Otherwise it re-enters
     * the foreground with the new microphone type and restarts only the sound detector, leaving
     * motion capture alone. It then saves the runtime state and posts a status text built by the
     * same rules as in a start, minus the resumed case.
     */
    private suspend fun refreshAudioRuntimeSettings() {
        val sessionId = currentSessionId
        val startTimeMillis = currentSessionStartTimeMillis.takeIf { it > 0L }
        if (sessionId == null || startTimeMillis == null) {
            startOrRestoreSession(
                incomingSessionId = null,
                incomingStartTimeMillis = null,
                restoreIfNeeded = true
            )
            return
        }
        val settings = sleepMonitorSettingsRepository.getSnapshot()
        val audioPermissionGranted = hasRecordAudioPermission()
        val audioSamplingEnabled = audioPermissionGranted && settings.microphoneSamplingEnabled
        val foregroundStarted = startForegroundSafely(
            statusText = when {
                !audioPermissionGranted -> "基础睡眠监测中 · 麦克风未授权"
                !settings.microphoneSamplingEnabled -> "基础睡眠监测中 · 声音监测已关闭"
                else -> sleepMonitorOrchestrator.currentNotificationText()
            },
            preferMicrophoneType = audioSamplingEnabled
        )
        if (!foregroundStarted) {
            stopSelfSafely("睡眠监测服务启动失败，请重新开始")
            return
        }
        soundEventDetector.stopAndAwait()
        val actualAudioMonitoringActive = startAudioCollectorIfAllowed(
            audioSamplingEnabled = audioSamplingEnabled,
            saveSoundClipsEnabled = settings.recordSoundEnabled
        )
        audioCollectorActive = actualAudioMonitoringActive
        sleepMonitorOrchestrator.updateAudioMonitoringEnabled(actualAudioMonitoringActive)
        val cachedRuntime = sleepReportRepository.getRuntimeState()
        sleepReportRepository.saveRuntimeState(
            sessionId = sessionId,
            startTimeMillis = startTimeMillis,
            request = cachedRuntime?.toLaunchRequest(),
            monitoringActive = true,
            playbackActive = cachedRuntime?.playbackActive == true,
            audioMonitoringEnabled = actualAudioMonitoringActive
        )
        val statusText = when {
            !motionCollectorActive -> "监测功能受限 · 动作传感器未启动"
            !audioPermissionGranted -> "基础睡眠监测中 · 麦克风未授权"
            !settings.microphoneSamplingEnabled -> "基础睡眠监测中 · 声音监测已关闭"
            audioSamplingEnabled && !actualAudioMonitoringActive -> "基础睡眠监测中 · 声音监测启动失败"
            else -> sleepMonitorOrchestrator.currentNotificationText()
        }
        refreshNotification(statusText, force = true)
    }

    /**
     * Non-suspending variant for onDestroy and stopSelfSafely, which cannot wait for the detector
     * to finish stopping.
     */
    private fun stopCollectorsOnly(resetRealtime: Boolean = true) {
        soundEventDetector.stop()
        finishCollectorShutdown(resetRealtime)
    }

    /**
     * Suspending variant used inside coroutines, so the detector has fully stopped before
     * collectors are started again.
     */
    private suspend fun stopCollectorsAndAwait(resetRealtime: Boolean = true) {
        soundEventDetector.stopAndAwait()
        finishCollectorShutdown(resetRealtime)
    }

    /**
     * Shared tail of both stop paths: stops the sampler, releases the wake lock and marks motion
     * capture inactive in both consumers. It clears all three collector flags, so the next start
     * is never treated as the same session.
     */
    private fun finishCollectorShutdown(resetRealtime: Boolean) {
        motionSampler.stop()
        releaseMotionWakeLock()
        sleepRealtimeMonitorCenter.updateMotionCaptureStatus(
            active = false,
            wakeUpSensor = false,
            sensorName = null
        )
        sleepMonitorOrchestrator.updateMotionCaptureStatus(
            active = false,
            wakeUpSensor = false,
            sensorName = null
        )
        // Skipped during a session switch so the realtime center keeps its values.
        if (resetRealtime) {
            sleepRealtimeMonitorCenter.reset()
        }
        collectorsStarted = false
        motionCollectorActive = false
        audioCollectorActive = false
    }

    private fun handleAudioCaptureFailure() {
        // The guard makes repeated failure callbacks, or a failure after shutdown, do nothing.
        if (!audioCollectorActive) {
            return
        }
        audioCollectorActive = false
        sleepMonitorOrchestrator.updateAudioMonitoringEnabled(false)
        sleepRealtimeMonitorCenter.updateNoiseDb(0)
        val sessionId = currentSessionId
        val startTimeMillis = currentSessionStartTimeMillis.takeIf { it > 0L }
        if (sessionId != null && startTimeMillis != null) {
            // The runtime state is saved in the background with audio marked off, keeping the
            // cached request and playback flag; the callback itself does not wait for it.
            serviceScope.launch {
                val cachedRuntime = sleepReportRepository.getRuntimeState()
                sleepReportRepository.saveRuntimeState(
                    sessionId = sessionId,
                    startTimeMillis = startTimeMillis,
                    request = cachedRuntime?.toLaunchRequest(),
                    monitoringActive = true,
                    playbackActive = cachedRuntime?.playbackActive == true,
                    audioMonitoringEnabled = false
                )
            }
        }
        // The text depends on whether motion capture is still running, since that is all the
        // monitoring left.
        refreshNotification(
            if (motionCollectorActive) {
                "基础睡眠监测中 · 声音监测中断"
            } else {
                "监测功能受限 · 动作传感器未启动"
            },
            force = true
        )
    }

    /**
     * Posts the reason as the notification text, then stops collectors without waiting and removes
     * the foreground notification.
     */
    private fun stopSelfSafely(statusText: String) {
        refreshNotification(statusText = statusText)
        stopCollectorsOnly()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Before Q, startForeground is called without a type. From Q on, the health type is added only
     * on API 34 and above, and the microphone type only when preferred and the permission still
     * holds. Example: API 34 with permission gives health or microphone. A SecurityException then
     * triggers one retry as health only, with its own text. On API 30 baseType is 0, so there is
     * no retry and the call returns false.
     */
    @Suppress("DEPRECATION")
    private fun startForegroundSafely(statusText: String, preferMicrophoneType: Boolean): Boolean {
        val notification = notificationFactory.createMonitoringNotification(statusText)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return runCatching {
                startForeground(NOTIFICATION_ID, notification)
            }.onFailure { throwable ->
                Log.e(TAG, "startForeground failed", throwable)
            }.isSuccess
        }
        val baseType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
        } else {
            0
        }
        val microphoneType = if (preferMicrophoneType && hasRecordAudioPermission()) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        } else {
            0
        }
        val requestedType = baseType or microphoneType
        return runCatching {
            // A combined type of 0 uses the two-argument overload, which takes no type.
            if (requestedType == 0) {
                startForeground(NOTIFICATION_ID, notification)
            } else {
                startForeground(NOTIFICATION_ID, notification, requestedType)
            }
            true
        }.getOrElse { throwable ->
            Log.e(TAG, "startForeground failed with type=$requestedType", throwable)
            // 麦克风类型被拒绝时，退回仅健康类型的前台服务
            val shouldFallbackWithoutMicrophone =
                throwable is SecurityException &&
                    baseType != 0 &&
                    microphoneType != 0
            if (shouldFallbackWithoutMicrophone) {
                runCatching {
                    startForeground(
                        NOTIFICATION_ID,
                        notificationFactory.createMonitoringNotification("基础睡眠监测中 · 声音监测未开启"),
                        baseType
                    )
                }.onFailure { fallbackError ->
                    Log.e(TAG, "fallback startForeground as health failed", fallbackError)
                }.isSuccess
            } else {
                false
            }
        }
    }

    /**
     * Any earlier lock is released first, so at most one is held. A new lock is acquired only for
     * an active sampler on a non-wake-up sensor.
     */
    private fun updateMotionWakeLock(result: MotionSamplerStartResult) {
        releaseMotionWakeLock()
        // 非唤醒型传感器需持有唤醒锁才能在息屏时继续采样
        if (!result.active || result.wakeUpSensor) {
            return
        }
        val powerManager = getSystemService(PowerManager::class.java)!!
        motionWakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "$packageName:SleepMotionFallback"
        ).apply {
            // Not reference-counted, so the single release in releaseMotionWakeLock frees it
            // however many times acquire ran.
            setReferenceCounted(false)
            acquire()
        }
    }

    /**
     * Releases only a lock still held, then drops the reference; calling it again, or with no
     * lock, does nothing.
     */
    private fun releaseMotionWakeLock() {
        motionWakeLock?.let { lock ->
            if (lock.isHeld) {
                lock.release()
            }
        }
        motionWakeLock = null
    }

    /**
     * The flag keeps the receiver from being registered twice. On API 33 and above,
     * registerReceiver needs an export flag, and RECEIVER_NOT_EXPORTED is passed.
     */
    private fun registerUserPresentReceiver() {
        if (userPresentReceiverRegistered) {
            return
        }
        val filter = IntentFilter(Intent.ACTION_USER_PRESENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(userPresentReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(userPresentReceiver, filter)
        }
        userPresentReceiverRegistered = true
    }

    private fun unregisterUserPresentReceiver() {
        if (!userPresentReceiverRegistered) {
            return
        }
        // Any exception from unregistering is swallowed, and the flag is cleared either way.
        runCatching {
            unregisterReceiver(userPresentReceiver)
        }
        userPresentReceiverRegistered = false
    }

    /**
     * Non-forced refreshes within the minimum interval are dropped. Example: last post at 10_000,
     * a call at 11_000 is skipped (1_000 < 1_500), and one at 11_600 is posted. Forced calls
     * always post and restart the timer. The shared notification id means each post replaces the
     * foreground notification.
     */
    private fun refreshNotification(
        statusText: String = if (currentSessionId != null) "正在智能监测睡眠" else "正在进行睡眠监测",
        force: Boolean = false
    ) {
        val nowMillis = System.currentTimeMillis()
        if (!force && nowMillis - lastNotificationRefreshAtMillis < NOTIFICATION_MIN_INTERVAL_MS) {
            return
        }
        lastNotificationRefreshAtMillis = nowMillis
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.notify(NOTIFICATION_ID, notificationFactory.createMonitoringNotification(statusText))
    }

    private fun hasRecordAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Channels exist only from Android O. With low importance, the notification shows without
     * sound.
     */
    private fun createNotificationChannelIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Sleep Monitor",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Sleep monitoring is running"
            setShowBadge(false)
        }
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * The action and extra names are the intent contract that starts, refreshes and stops this
     * service. NOTIFICATION_ID is used by both startForeground and notify, so updates replace the
     * ongoing notification.
     */
    companion object {
        const val ACTION_START_OR_RESUME = "com.jalvirix.rumian.data.sleepmonitor.service.ACTION_START_OR_RESUME"
        const val ACTION_REFRESH = "com.jalvirix.rumian.data.sleepmonitor.service.ACTION_REFRESH"
        const val ACTION_STOP = "com.jalvirix.rumian.data.sleepmonitor.service.ACTION_STOP"
        const val EXTRA_SESSION_ID = "extra_session_id"
        const val EXTRA_SESSION_START_TIME = "extra_session_start_time"
        const val EXTRA_RESTORE_IF_NEEDED = "extra_restore_if_needed"
        const val NOTIFICATION_ID = 1201
        const val CHANNEL_ID = "sleep_monitor"
        /**
         * Minimum spacing between non-forced notification posts.
         */
        private const val NOTIFICATION_MIN_INTERVAL_MS = 1_500L
        private const val TAG = "SleepMonitorService"
    }
}
