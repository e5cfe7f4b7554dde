/*
 * Runs one sleep-monitoring session at a time. Sensor, audio and app callbacks store their latest
 * readings in volatile fields and atomic counters. writeSample folds these into one inference
 * input, stores the result in a Room transaction and pushes a status line to the realtime center.
 * startOrResume and stop change session state under lifecycleMutex and launch or cancel a loop
 * that waits for the power scheduler's delay between samples; strong motion, phone use and sound
 * events request extra forced samples. serviceGeneration lets detachFromService invalidate
 * in-flight resumes and loops without taking the mutex.
 */
package com.jalvirix.rumian.capability.sleepmonitor.collector

import android.util.Log
import androidx.room.withTransaction
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioCaptureMode
import com.jalvirix.rumian.capability.sleepmonitor.audio.SoundEventType
import com.jalvirix.rumian.capability.sleepmonitor.model.MonitorPowerMode
import com.jalvirix.rumian.capability.sleepmonitor.model.NoiseLevel
import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import com.jalvirix.rumian.capability.sleepmonitor.model.SleepInferenceInput
import com.jalvirix.rumian.capability.sleepmonitor.model.SleepSignalQualityFlag
import com.jalvirix.rumian.capability.sleepmonitor.model.SleepStage
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter
import com.jalvirix.rumian.core.database.AppDatabase
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao
import com.jalvirix.rumian.core.database.dao.SleepSessionDao
import com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A singleton, so service and UI callers that receive this injected instance all feed the same
 * session state.
 */
@Singleton
class SleepMonitorOrchestrator @Inject constructor(
    private val database: AppDatabase,
    private val sampleDao: SleepMonitorSampleDao,
    private val gapDao: SleepMonitorGapDao,
    private val sessionDao: SleepSessionDao,
    private val playbackManager: AudioPlaybackManager,
    private val inferenceEngine: SleepInferenceEngine,
    private val placementAnalyzer: PhonePlacementAnalyzer,
    private val powerScheduler: MonitorPowerScheduler,
    private val realtimeCenter: SleepRealtimeMonitorCenter
) {
    /**
     * SupervisorJob keeps one failed event-sample coroutine from cancelling the periodic loop or
     * other writes; the IO dispatcher fits because every sample hits the database.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes start, resume and stop, so two lifecycle calls never interleave their resets and
     * job launches.
     */
    private val lifecycleMutex = Mutex()
    /**
     * Serializes writeSample, so periodic, event and final writes take and reset the counters one
     * at a time and compare against the same last-write time.
     */
    private val sampleMutex = Mutex()
    /**
     * Phone interactions since the last stored sample; writeSample takes and zeroes it, and adds
     * it back if the insert fails.
     */
    private val pendingPhoneUseCount = AtomicInteger(0)
    /**
     * Highest clamped motion level since the last sample, so a short spike between samples is not
     * hidden by a later calm reading.
     */
    private val intervalMotionPeak = AtomicInteger(0)

    /** Incremented on [detachFromService]; stale coroutines must stop when it changes. */
    private val serviceGeneration = AtomicLong(0)

    /**
     * The periodic sampling loop; it is replaced on each start and cancelled by stop and detach.
     */
    private var monitorJob: Job? = null
    /**
     * Non-null only while a session is active; the event entry points return early when it is
     * null.
     */
    @Volatile
    private var currentSessionId: Long? = null
    /**
     * Used to derive each sample's elapsed minutes and as the lower bound for stop cutoffs.
     */
    @Volatile
    private var sessionStartTimeMillis: Long = 0L
    @Volatile
    private var latestNoiseLevel: NoiseLevel? = null
    @Volatile
    private var latestNoiseDb: Int? = null
    @Volatile
    private var latestNoiseCalibrated: Boolean = false
    @Volatile
    private var latestNoiseCaptureMode: SleepAudioCaptureMode? = null
    /**
     * Set by both noise update methods; zero means no reading, which isFresh treats as stale.
     */
    @Volatile
    private var latestNoiseAtMillis: Long = 0L
    @Volatile
    private var latestMotionLevel: Int? = null
    @Volatile
    private var latestMotionAtMillis: Long = 0L
    /**
     * Motion counts as fresh only while this is true; turning capture off also clears the motion
     * readings.
     */
    @Volatile
    private var motionCaptureActive: Boolean = false
    @Volatile
    private var motionWakeUpSensor: Boolean = false
    @Volatile
    private var motionSensorName: String? = null
    /**
     * Sound events counted since the last sample, with their peak dB, for the sample note.
     */
    private val recentSoundEventCount = AtomicInteger(0)
    private val recentEventPeakDb = AtomicInteger(0)
    /**
     * Set when the app leaves the foreground mid-session; the foreground callback uses it to
     * decide whether this was phone use.
     */
    @Volatile
    private var backgroundEnteredAtMillis: Long? = null

    /**
     * Noise readings can be fresh only while this is true; it also shapes the scheduler's status
     * text.
     */
    @Volatile
    private var audioMonitoringEnabled: Boolean = false

    /**
     * Debounce clock for event-triggered samples.
     */
    @Volatile
    private var lastEventSampleRequestedAtMillis: Long = 0L
    /**
     * Seeded from the database on resume, so later writes are never older than or equal to a
     * stored sample.
     */
    @Volatile
    private var lastSampleWrittenAtMillis: Long = 0L
    /**
     * Once set, sample times are clamped to this end time, so nothing lands after the session
     * stop.
     */
    @Volatile
    private var sessionEndCutoffMillis: Long? = null
    /**
     * While true, only the final sample may be written and no new event samples are requested.
     */
    @Volatile
    private var stopInProgress = false
    /**
     * Inference state carried between samples; it is restored on resume and rolled back if a write
     * fails.
     */
    private var previousInferenceStage: SleepStage? = null
    private var previousInferenceConfidence: Int = 0
    /**
     * Running exponential average of noise dB; null until the first reading of a session.
     */
    private var smoothedNoiseDb: Double? = null

    /**
     * A fresh start behaves like a resume, but it also writes an initial sample when the session
     * has none.
     */
    suspend fun start(sessionId: Long, startTimeMillis: Long) {
        startOrResume(sessionId, startTimeMillis, true)
    }

    suspend fun startOrResume(
        sessionId: Long,
        startTimeMillis: Long,
        writeInitialSampleIfNeeded: Boolean
    ) {
        // Read before taking the mutex, so a detach that happens while waiting or during the
        // database reads is caught below.
        val generation = serviceGeneration.get()
        lifecycleMutex.withLock {
            // A repeated call for the session that is already running is ignored, and its loop and
            // readings are kept.
            if (currentSessionId == sessionId && monitorJob?.isActive == true) return
            // Clears any previous session, including one with another id, before installing this
            // one.
            stopInternal()
            currentSessionId = sessionId
            sessionStartTimeMillis = startTimeMillis
            val previous = sampleDao.getLatestBySessionId(sessionId)
            val now = System.currentTimeMillis()
            sessionEndCutoffMillis = null
            stopInProgress = false
            // Continues the spacing and ordering checks in writeSample from the latest stored
            // sample.
            lastSampleWrittenAtMillis = previous?.sampleTimeMillis ?: 0L
            // The stage is restored only if the last sample is at most four minutes old: a sample
            // 3 minutes ago restores its stage, one 5 minutes ago leaves null. An unrecognised
            // stage string also gives null.
            previousInferenceStage = previous
                ?.takeIf { now - it.sampleTimeMillis <= PREVIOUS_STATE_RESTORE_TTL_MS }
                ?.stage
                ?.toSleepStageOrNull()
            // A restored stage starts with a fixed confidence of 58; without one the engine starts
            // from zero.
            previousInferenceConfidence = if (previousInferenceStage != null) 58 else 0
            // A silence of three minutes or more since the last sample is stored as a closed gap
            // from that sample to now; a shorter pause leaves no gap record.
            if (previous != null && now - previous.sampleTimeMillis >= GAP_RESTORE_THRESHOLD_MS) {
                recordClosedGap(sessionId, previous.sampleTimeMillis, now, "APP_RESTORED")
            }
            // Abort if the service was detached while this resume was in progress.
            if (generation != serviceGeneration.get()) {
                stopInternal()
                return
            }

            // Only a session with no stored samples gets a sample at this point, so resuming a
            // session with history adds nothing here.
            if (writeInitialSampleIfNeeded && previous == null) {
                // force skips the 20-second spacing rule; a failure is only logged, so the loop
                // still starts.
                runCatching { writeSample(now, force = true) }
                    .onFailure { error ->
                        Log.e("SleepMonitorOrchestrator", "failed to write initial sleep sample", error)
                    }
            }

            // The loop ends on cancellation or once the generation changes. The check after delay
            // stops a write from a loop that was detached during its sleep. Each write failure is
            // logged and the loop keeps going.
            monitorJob = scope.launch {
                while (isActive && generation == serviceGeneration.get()) {
                    delay(powerScheduler.nextDelayMillis())
                    if (generation != serviceGeneration.get()) break
                    runCatching { writeSample(System.currentTimeMillis(), force = false) }
                        .onFailure { error ->
                            Log.e("SleepMonitorOrchestrator", "failed to write periodic sleep sample", error)
                        }
                }
            }
        }
    }

    /**
     * First half of a two-step stop: it fixes the cutoff and halts periodic sampling without
     * writing, so every non-final write is refused until stop writes the final sample.
     */
    suspend fun prepareForStop(sessionId: Long?, finalSampleTimeMillis: Long) {
        lifecycleMutex.withLock {
            // A call for another session is ignored; a null id applies to whichever session is
            // running.
            if (sessionId != null && currentSessionId != null && sessionId != currentSessionId) return
            if (currentSessionId == null) return
            stopInProgress = true
            // The cutoff never precedes the session start, so elapsed minutes stay non-negative; a
            // start of 1000 and a final time of 900 give a cutoff of 1000.
            sessionEndCutoffMillis = finalSampleTimeMillis.coerceAtLeast(sessionStartTimeMillis)
            monitorJob?.cancel()
        }
    }

    /**
     * Writes a final sample at the cutoff, then clears all state in finally, even when nothing was
     * running or the write threw.
     */
    suspend fun stop(sessionId: Long?, finalSampleTimeMillis: Long = System.currentTimeMillis()) {
        lifecycleMutex.withLock {
            if (sessionId != null && currentSessionId != null && sessionId != currentSessionId) return
            try {
                if (currentSessionId != null) {
                    stopInProgress = true
                    val cutoffTime = finalSampleTimeMillis.coerceAtLeast(sessionStartTimeMillis)
                    sessionEndCutoffMillis = cutoffTime
                    monitorJob?.cancel()
                    // isFinalSample lets this write pass the stopInProgress and ordering checks in
                    // writeSample.
                    runCatching { writeSample(cutoffTime, force = true, isFinalSample = true) }
                        .onFailure { error ->
                            Log.e("SleepMonitorOrchestrator", "failed to write final sleep sample", error)
                        }
                }
            } finally {
                stopInternal()
            }
        }
    }

    /**
     * Releases monitoring state without writing a final sample.
     * Invalidates in-flight resume and periodic sampling coroutines via [serviceGeneration].
     */
    fun detachFromService() {
        // Bumping the generation first makes a resume waiting on the mutex, and any running loop,
        // stop at its next check. This path takes no mutex and writes no final sample.
        serviceGeneration.incrementAndGet()
        monitorJob?.cancel()
        monitorJob = null
        currentSessionId = null
        sessionStartTimeMillis = 0L
        latestNoiseLevel = null
        latestNoiseDb = null
        latestNoiseAtMillis = 0L
        latestMotionLevel = null
        latestMotionAtMillis = 0L
        motionCaptureActive = false
        intervalMotionPeak.set(0)
        backgroundEnteredAtMillis = null
        audioMonitoringEnabled = false
        lastEventSampleRequestedAtMillis = 0L
        smoothedNoiseDb = null
        previousInferenceStage = null
        previousInferenceConfidence = 0
        resetRecentEvents()
        placementAnalyzer.reset()
        powerScheduler.reset()
        realtimeCenter.reset()
    }

    fun onAppBackgrounded() {
        // Ignored when no session runs, so time in the background outside a session never counts.
        if (currentSessionId == null) return
        backgroundEnteredAtMillis = System.currentTimeMillis()
    }

    fun onAppForegrounded() {
        // This counts as phone use only after at least eight seconds in the background: 5 s away
        // is ignored, 10 s triggers onPhoneInteraction.
        val enteredAt = backgroundEnteredAtMillis ?: return
        backgroundEnteredAtMillis = null
        val duration = System.currentTimeMillis() - enteredAt
        if (duration >= PHONE_USAGE_BACKGROUND_THRESHOLD_MS) onPhoneInteraction()
    }

    fun onPhoneInteraction() {
        if (currentSessionId == null) return
        // The count is held until the next sample. The call also marks bed coupling invalid in the
        // placement analyzer, informs the scheduler and requests a debounced event sample.
        pendingPhoneUseCount.incrementAndGet()
        placementAnalyzer.invalidateBedCoupling()
        powerScheduler.onUserInteraction()
        requestEventSample()
    }

    fun updateAudioMonitoringEnabled(enabled: Boolean) {
        audioMonitoringEnabled = enabled
    }

    fun updateNoiseLevel(level: NoiseLevel) {
        latestNoiseLevel = level
        latestNoiseAtMillis = System.currentTimeMillis()
    }

    fun updateNoiseDb(
        db: Int,
        calibrated: Boolean = false,
        captureMode: SleepAudioCaptureMode = SleepAudioCaptureMode.NORMAL
    ) {
        // Readings are clamped to 0..140 and smoothed with weight 0.28 on the new value: a
        // previous average of 40 and a reading of 60 give 40*0.72+60*0.28 = 45.6, stored as 46.
        val raw = db.coerceIn(0, 140).toDouble()
        // The first reading after a reset is taken as is.
        val smoothed = smoothedNoiseDb?.let { previous ->
            previous * (1.0 - NOISE_DB_EMA_ALPHA) + raw * NOISE_DB_EMA_ALPHA
        } ?: raw
        smoothedNoiseDb = smoothed
        latestNoiseDb = smoothed.roundToInt().coerceIn(0, 140)
        latestNoiseCalibrated = calibrated
        latestNoiseCaptureMode = captureMode
        latestNoiseAtMillis = System.currentTimeMillis()
        // The realtime display gets the smoothed value, not the raw reading.
        realtimeCenter.updateNoiseDb(latestNoiseDb ?: 0, calibrated = calibrated)
    }

    fun updateMotionCaptureStatus(active: Boolean, wakeUpSensor: Boolean, sensorName: String?) {
        motionCaptureActive = active
        motionWakeUpSensor = wakeUpSensor
        motionSensorName = sensorName
        // Disabling capture drops the old readings, so later samples report no motion instead of a
        // stale value.
        if (!active) {
            latestMotionLevel = null
            latestMotionAtMillis = 0L
            intervalMotionPeak.set(0)
        }
    }

    fun updateMotionLevel(level: Int) {
        val coerced = level.coerceIn(0, 100)
        latestMotionLevel = coerced
        latestMotionAtMillis = System.currentTimeMillis()
        // The peak is kept across the interval, while the placement analyzer and the realtime
        // center receive every clamped reading.
        intervalMotionPeak.updateAndGet { current -> max(current, coerced) }
        placementAnalyzer.update(coerced)
        realtimeCenter.updateMotionLevel(coerced)
        // A level of 30 or more counts as a motion event: the scheduler is told and a debounced
        // event sample is requested.
        if (coerced >= 30) {
            powerScheduler.onMotionEvent()
            requestEventSample()
        }
    }

    fun recordSoundEvent(eventType: SoundEventType, confidence: Int, peakDb: Int) {
        // Only the one accepted event type at confidence 42 or more is counted; every other event
        // returns before touching any counter.
        if (confidence < MIN_RELIABLE_SOUND_CONFIDENCE) return
        if (eventType != SoundEventType.YAMNET_SOUND) return
        recentSoundEventCount.incrementAndGet()
        recentEventPeakDb.updateAndGet { current -> max(current, peakDb.coerceIn(0, 140)) }
        powerScheduler.onSoundEvent()
        requestEventSample()
    }

    /**
     * Launches an asynchronous forced sample at most once per 15 seconds: requests at 0 s and 10 s
     * give one write, and a request at 16 s gives another. The time is stamped before the launch,
     * so a failed write still blocks new requests for that window.
     */
    private fun requestEventSample(nowMillis: Long = System.currentTimeMillis()) {
        if (currentSessionId == null) return
        if (stopInProgress) return
        if (nowMillis - lastEventSampleRequestedAtMillis < EVENT_SAMPLE_DEBOUNCE_MS) return
        lastEventSampleRequestedAtMillis = nowMillis
        scope.launch {
            runCatching { writeSample(System.currentTimeMillis(), force = true) }
                .onFailure { error ->
                    Log.e("SleepMonitorOrchestrator", "failed to write event sleep sample", error)
                }
        }
    }

    fun currentPowerMode(): MonitorPowerMode = powerScheduler.currentMode()

    /**
     * The status text depends on whether audio monitoring is on.
     */
    fun currentNotificationText(): String = powerScheduler.statusText(audioMonitoringEnabled)

    private suspend fun writeSample(nowMillis: Long, force: Boolean, isFinalSample: Boolean = false) {
        sampleMutex.withLock {
            // Returns quietly when no session is active, for example an event coroutine that runs
            // after stop.
            val sessionId = currentSessionId ?: return
            // Once a stop cutoff exists, the sample time is clamped to it.
            val effectiveNow = sessionEndCutoffMillis?.let { end -> min(nowMillis, end) } ?: nowMillis
            // Non-final writes are refused during a stop, and also unless they are strictly newer
            // than the last stored sample; a final sample may share or precede that time.
            if (stopInProgress && !isFinalSample) return
            if (!isFinalSample && effectiveNow <= lastSampleWrittenAtMillis) return

            // Whole minutes since the start, floored: 150 000 ms gives 2.
            val minuteOffset = ((effectiveNow - sessionStartTimeMillis) / 60_000L)
                .toInt()
                .coerceAtLeast(0)
            val playbackState = playbackManager.state.value
            // An unforced periodic sample needs 20 seconds since the last write; forced event
            // samples and the final sample skip this rule.
            if (!force && effectiveNow - lastSampleWrittenAtMillis < MIN_NON_EVENT_SAMPLE_SPACING_MS) return
            // Counters are taken and reset only after all early returns, so a skipped sample
            // leaves them for the next one.
            val pendingPhoneUses = pendingPhoneUseCount.getAndSet(0)
            val usedPhoneRecently = pendingPhoneUses > 0
            // A reading counts only when its source is enabled and it is no older than its limit:
            // 45 s for noise, 75 s for motion.
            val hasFreshNoise = audioMonitoringEnabled &&
                isFresh(latestNoiseAtMillis, effectiveNow, NOISE_SIGNAL_TTL_MS)
            val hasFreshMotion = motionCaptureActive &&
                isFresh(latestMotionAtMillis, effectiveNow, MOTION_SIGNAL_TTL_MS)
            // Without fresh noise the sample records level NORMAL at 0 dB. With fresh noise but no
            // dB value, the level's default dB is used.
            val noiseLevel = if (hasFreshNoise) latestNoiseLevel ?: NoiseLevel.NORMAL else NoiseLevel.NORMAL
            val noiseDb = if (hasFreshNoise) latestNoiseDb ?: defaultDbByNoiseLevel(noiseLevel) else 0
            val motionLevel = intervalMotionPeak.getAndSet(0)
            val soundEventCount = recentSoundEventCount.getAndSet(0)
            val eventPeakDb = recentEventPeakDb.getAndSet(0)
            // The larger of the latest reading and the interval peak is used, or 0 when motion is
            // stale.
            val motionForPlacement = if (hasFreshMotion) max(latestMotionLevel ?: 0, motionLevel) else 0
            val phonePlacementQuality = if (hasFreshMotion) placementAnalyzer.currentQuality() else PhonePlacementQuality.UNKNOWN

            // The scheduler sees this sample's context before currentMode is read for the note and
            // the status.
            powerScheduler.onSampleContext(noiseDb, motionForPlacement, usedPhoneRecently, hasFreshNoise, hasFreshMotion)
            // Kept so a failed write can restore the prior inference state.
            val previousStageForInference = previousInferenceStage
            val previousConfidenceForInference = previousInferenceConfidence
            val inference = inferenceEngine.infer(
                SleepInferenceInput(
                    elapsedMinutes = minuteOffset,
                    isAudioPlaying = playbackState.isAnyPlaying,
                    phoneUsedRecently = usedPhoneRecently,
                    noiseLevel = noiseLevel,
                    noiseDb = noiseDb,
                    motionLevel = motionForPlacement,
                    recentSoundEventCount = soundEventCount,
                    audioMonitoringEnabled = audioMonitoringEnabled,
                    phonePlacementQuality = phonePlacementQuality,
                    hasFreshNoiseSignal = hasFreshNoise,
                    hasFreshMotionSignal = hasFreshMotion,
                    previousStage = previousStageForInference,
                    previousConfidence = previousConfidenceForInference
                )
            )
            // Stored before the insert so the next sample builds on this inference; the catch
            // block rolls it back.
            previousInferenceStage = inference.stage
            previousInferenceConfidence = inference.confidence

            val note = buildNote(
                resultLabel = inference.displayLabel,
                explanation = inference.explanation,
                qualityFlags = inference.qualityFlags,
                phonePlacementQuality = phonePlacementQuality,
                powerMode = powerScheduler.currentMode(),
                recentSoundEventCount = soundEventCount,
                recentEventPeakDb = eventPeakDb,
                hasFreshNoise = hasFreshNoise,
                noiseCalibrated = hasFreshNoise && latestNoiseCalibrated,
                noiseCaptureMode = latestNoiseCaptureMode,
                hasFreshMotion = hasFreshMotion,
                motionCaptureActive = motionCaptureActive,
                motionWakeUpSensor = motionWakeUpSensor,
                motionSensorName = motionSensorName
            )

            // The insert, the session's last-sample time and the gap update commit together, so a
            // failure leaves none of them applied.
            try {
                database.withTransaction {
                    sampleDao.insert(
                        SleepMonitorSampleEntity(
                            sessionId = sessionId,
                            sampleTimeMillis = effectiveNow,
                            elapsedMinutes = minuteOffset,
                            stage = inference.stage.name,
                            noiseLevel = noiseLevel.name,
                            noiseDb = noiseDb,
                            phoneUsed = usedPhoneRecently,
                            isPlayingAudio = playbackState.isAnyPlaying,
                            motionLevel = motionForPlacement,
                            note = note
                        )
                    )
                    sessionDao.updateLastSampleTime(sessionId, effectiveNow)
                    gapDao.closeOpenGaps(sessionId, effectiveNow)
                }
            } catch (e: Throwable) {
                // Return any snapshot signals so pending phone-use / motion / sound-event
                // interactions are not lost if the sample write fails.
                if (pendingPhoneUses > 0) pendingPhoneUseCount.addAndGet(pendingPhoneUses)
                // Peaks are merged with max and counts are added, so readings that arrived during
                // the failed write are kept as well.
                intervalMotionPeak.updateAndGet { current -> max(current, motionLevel) }
                if (soundEventCount > 0) recentSoundEventCount.addAndGet(soundEventCount)
                recentEventPeakDb.updateAndGet { current -> max(current, eventPeakDb) }
                // Restoring the prior inference makes the next attempt start from the same earlier
                // stage.
                previousInferenceStage = previousStageForInference
                previousInferenceConfidence = previousConfidenceForInference
                // Rethrown so each caller's runCatching logs it.
                throw e
            }
            // Advanced only after the commit, so a failed write does not block the next attempt
            // through the ordering check.
            lastSampleWrittenAtMillis = effectiveNow

            updateRealtime(inference.displayLabel, inference.confidence, phonePlacementQuality, inference.stage)
        }
    }

    /**
     * Spans of zero or negative length are skipped.
     */
    private suspend fun recordClosedGap(sessionId: Long, startTimeMillis: Long, endTimeMillis: Long, reason: String) {
        if (endTimeMillis <= startTimeMillis) return
        gapDao.insert(
            SleepMonitorGapEntity(
                sessionId = sessionId,
                startTimeMillis = startTimeMillis,
                endTimeMillis = endTimeMillis,
                reason = reason
            )
        )
    }

    /**
     * The status text joins the stage label with display texts for the placement and the current
     * power mode.
     */
    private fun updateRealtime(label: String, confidence: Int, placement: PhonePlacementQuality, stage: SleepStage) {
        realtimeCenter.updateStatus(
            statusText = "$label · ${placement.toDisplayText()} · ${powerScheduler.currentMode().toDisplayText()}",
            confidence = confidence,
            phonePlacementQuality = placement,
            powerMode = powerScheduler.currentMode(),
            stage = stage
        )
    }

    /**
     * Builds a single-line note with " · " separators: label, explanation, placement, power mode,
     * signal freshness and capture details, up to four quality flags, and a sound-event summary
     * only when events occurred.
     */
    private fun buildNote(
        resultLabel: String,
        explanation: String,
        qualityFlags: Set<SleepSignalQualityFlag>,
        phonePlacementQuality: PhonePlacementQuality,
        powerMode: MonitorPowerMode,
        recentSoundEventCount: Int,
        recentEventPeakDb: Int,
        hasFreshNoise: Boolean,
        noiseCalibrated: Boolean,
        noiseCaptureMode: SleepAudioCaptureMode?,
        hasFreshMotion: Boolean,
        motionCaptureActive: Boolean,
        motionWakeUpSensor: Boolean,
        motionSensorName: String?
    ): String = buildString {
        append(resultLabel)
        append(" · ")
        append(explanation)
        append(" · 放置=")
        append(phonePlacementQuality.name)
        append(" · 模式=")
        append(powerMode.name)
        append(" · noiseFresh=")
        append(hasFreshNoise)
        append(" · noiseCalibrated=")
        append(noiseCalibrated)
        append(" · noiseCaptureMode=")
        append(noiseCaptureMode?.name ?: "UNKNOWN")
        append(" · motionCaptureActive=")
        append(motionCaptureActive)
        append(" · motionWakeUp=")
        append(motionWakeUpSensor)
        append(" · motionSensor=")
        // The separator character in the sensor name is replaced and the name is cut to 48
        // characters, so it cannot split the note's fields.
        append(motionSensorName?.replace("·", "-")?.take(48) ?: "UNKNOWN")
        append(" · motionFresh=")
        append(hasFreshMotion)
        append(" · 质量=")
        // At most four flags are shown; an empty set shows SIGNAL_OK.
        append(qualityFlags.take(4).joinToString("/") { it.name }.ifBlank { "SIGNAL_OK" })
        if (recentSoundEventCount > 0) {
            append(" · 声音事件")
            append(recentSoundEventCount)
            append("次，峰值约")
            append(recentEventPeakDb)
            append("dB")
        }
    }

    private fun resetRecentEvents() {
        recentSoundEventCount.set(0)
        recentEventPeakDb.set(0)
    }

    /**
     * Fallback dB for each level, used only when noise is fresh but no dB value was received.
     */
    private fun defaultDbByNoiseLevel(level: NoiseLevel): Int {
        return when (level) {
            NoiseLevel.QUIET -> 28
            NoiseLevel.NORMAL -> 37
            NoiseLevel.NOISY -> 58
        }
    }

    /**
     * Clears every session field and resets the helpers; both callers hold lifecycleMutex. It also
     * resets lastSampleWrittenAtMillis, the cutoff and stopInProgress, so the next session starts
     * without their limits.
     */
    private suspend fun stopInternal() {
        monitorJob?.cancel()
        monitorJob = null
        currentSessionId = null
        sessionStartTimeMillis = 0L
        pendingPhoneUseCount.set(0)
        latestNoiseLevel = null
        latestNoiseDb = null
        latestNoiseAtMillis = 0L
        latestNoiseCalibrated = false
        latestNoiseCaptureMode = null
        latestMotionLevel = null
        latestMotionAtMillis = 0L
        motionCaptureActive = false
        motionWakeUpSensor = false
        motionSensorName = null
        intervalMotionPeak.set(0)
        backgroundEnteredAtMillis = null
        audioMonitoringEnabled = false
        lastEventSampleRequestedAtMillis = 0L
        lastSampleWrittenAtMillis = 0L
        sessionEndCutoffMillis = null
        stopInProgress = false
        smoothedNoiseDb = null
        previousInferenceStage = null
        previousInferenceConfidence = 0
        resetRecentEvents()
        placementAnalyzer.reset()
        powerScheduler.reset()
        realtimeCenter.reset()
    }

    private fun PhonePlacementQuality.toDisplayText(): String = when (this) {
        PhonePlacementQuality.GOOD_ON_BED -> "床面信号良好"
        PhonePlacementQuality.POSSIBLY_ON_TABLE -> "请放到床垫上"
        PhonePlacementQuality.IN_HAND_OR_MOVING -> "疑似拿起手机"
        PhonePlacementQuality.UNKNOWN -> "正在检测床面信号"
    }

    private fun MonitorPowerMode.toDisplayText(): String = when (this) {
        MonitorPowerMode.HIGH_ATTENTION -> "高精度"
        MonitorPowerMode.NORMAL -> "智能"
        MonitorPowerMode.LOW_POWER -> "低功耗"
    }

    /**
     * Parses stored stage names ignoring case and surrounding whitespace; any value other than
     * these three gives null, so no prior stage is restored.
     */
    private fun String.toSleepStageOrNull(): SleepStage? = when (trim().uppercase()) {
        "AWAKE" -> SleepStage.AWAKE
        "LIGHT" -> SleepStage.LIGHT
        "DEEP" -> SleepStage.DEEP
        else -> null
    }

    /**
     * A zero timestamp means never set, and a timestamp in the future, with a negative age, is not
     * fresh. With a limit of 45 000, an age of 45 000 is fresh and 45 001 is not.
     */
    private fun isFresh(lastAtMillis: Long, nowMillis: Long, ttlMillis: Long): Boolean {
        return lastAtMillis > 0L && nowMillis - lastAtMillis in 0L..ttlMillis
    }

    /**
     * All durations are in milliseconds.
     */
    companion object {
        private const val PHONE_USAGE_BACKGROUND_THRESHOLD_MS = 8_000L
        private const val MIN_NON_EVENT_SAMPLE_SPACING_MS = 20_000L
        private const val EVENT_SAMPLE_DEBOUNCE_MS = 15_000L
        private const val GAP_RESTORE_THRESHOLD_MS = 3 * 60_000L
        private const val PREVIOUS_STATE_RESTORE_TTL_MS = 4 * 60_000L
        private const val NOISE_SIGNAL_TTL_MS = 45_000L
        private const val MOTION_SIGNAL_TTL_MS = 75_000L
        private const val MIN_RELIABLE_SOUND_CONFIDENCE = 42
        /** Weight of each new reading in the exponential moving average of noise dB. */
        private const val NOISE_DB_EMA_ALPHA = 0.28
        private const val TAG = "SleepMonitorOrchestrator"
    }
}
