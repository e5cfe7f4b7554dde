/*
 * Captures 16 kHz mono PCM from the microphone, tracks the ambient level against an adaptive noise
 * floor, and cuts loud stretches into audio clips for a classifier to label. start opens an
 * AudioRecord and launches one capture coroutine that reads frames, reports smoothed levels
 * through callbacks, and runs a start/end state machine over each frame. Finished events pass
 * through a small drop-oldest channel to a second coroutine, which classifies them off the capture
 * thread, filters them by per-category thresholds, and holds back one pending event so nearby
 * same-category events can merge before the callback fires. The job, audioRecord and echoCanceler
 * fields are shared with stop and stopAndAwait under lifecycleLock, and the capture coroutine's
 * finally block releases the recorder and clears only the fields that still belong to its own run.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import androidx.core.content.ContextCompat
import com.jalvirix.rumian.capability.sleepmonitor.model.NoiseLevel
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/**
 * Returns the receiver itself when it already fits, otherwise a copy of its last maxCount samples;
 * for example, size 10 with maxCount 4 copies indexes 6 to 9.
 */
internal fun ShortArray.takeLastShorts(
    maxCount: Int,
): ShortArray {
    if (size <= maxCount) return this
    val tail = ShortArray(maxCount)
    System.arraycopy(this, size - maxCount, tail, 0, maxCount)
    return tail
}

/**
 * As a singleton, one instance owns capture for the app graph; calling start while a job exists
 * returns that job's state instead of opening a second recorder.
 */
@Singleton
class SoundEventDetector @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classifier: SleepSoundClassifier,
    private val playbackShield: SleepAudioPlaybackShield,
    private val soundLevelMeter: EnvironmentalSoundLevelMeter,
    private val realtimeMonitorCenter: SleepRealtimeMonitorCenter
) {
    /**
     * SupervisorJob stops a failing processor coroutine from cancelling the scope or the capture
     * coroutine, and Dispatchers.IO suits the blocking AudioRecord.read loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The installed capture coroutine, or null; it is read and written only under lifecycleLock.
     */
    private var job: Job? = null
    /**
     * Kept with the echo canceler so requestStop can reach the live recorder from another thread
     * without waiting for the coroutine.
     */
    private var audioRecord: AudioRecord? = null
    private var echoCanceler: AcousticEchoCanceler? = null

    /**
     * The one detected event held back for merging; the processor coroutine writes it, while start
     * and requestStop reset it from other threads.
     */
    @Volatile
    private var pendingEvent: PendingDetectedEvent? = null
    private val lifecycleLock = Any()

    fun start(
        onNoiseLevelChanged: (NoiseLevel) -> Unit,
        onSoundLevelChanged: (SoundLevelMeasurement) -> Unit,
        onEventDetected: (DetectedSoundEvent) -> Unit,
        onCaptureFailed: () -> Unit = {}
    ): Boolean {
        // A non-null job returns true while it is running and false while it is cancelling or
        // finishing; in both cases no new recorder is opened.
        synchronized(lifecycleLock) {
            val active = job
            if (active != null) return active.isActive
        }
        if (!hasRecordPermission()) return false

        val minBufferSize = AudioRecord.getMinBufferSize(
            SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // getMinBufferSize reports unsupported parameters with a negative error code.
        if (minBufferSize <= 0) return false

        // The value is in bytes: FRAME_SIZE * 8 is 8192 bytes, room for four 1024-sample 16-bit
        // frames, and it is used whenever the platform minimum is smaller.
        val bufferSizeInBytes = maxOf(minBufferSize, FRAME_SIZE * 8)
        // Only the two speaker modes ask for an echo-cancelling source, and that choice is fixed
        // for the life of this recorder even if the mode changes later.
        val initialMode = playbackShield.currentMode()
        val initialBundle = createAudioRecord(
            sampleRate = SAMPLE_RATE,
            channelConfig = AudioFormat.CHANNEL_IN_MONO,
            audioFormat = AudioFormat.ENCODING_PCM_16BIT,
            bufferSize = bufferSizeInBytes,
            preferEchoCancellation = initialMode == SleepAudioCaptureMode.SPEAKER_AEC ||
                initialMode == SleepAudioCaptureMode.SPEAKER_LIMITED
        ) ?: return false
        val record = initialBundle.record
        // A recorder that never reaches RECORDSTATE_RECORDING is released here, before any job or
        // field refers to it.
        try {
            record.startRecording()
            if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                record.release()
                releaseEchoCanceler(initialBundle.echoCanceler)
                return false
            }
        } catch (_: Throwable) {
            runCatching { record.release() }
            releaseEchoCanceler(initialBundle.echoCanceler)
            return false
        }

        // Each run starts with no pending merge candidate.
        pendingEvent = null
        // Holds at most four finished events; if classification falls behind, the oldest waiting
        // event is dropped, so trySend never suspends the capture loop.
        val eventProcessorQueue = Channel<SoundEventWork>(
            capacity = EVENT_PROCESSOR_QUEUE_CAPACITY,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        // The job is lazy, so neither its body nor its finally block runs until it has been
        // installed in job under the lock; lateinit lets the body compare job against itself.
        lateinit var newJob: Job
        newJob = scope.launch(start = CoroutineStart.LAZY) {
            val bufferReadSize = FRAME_SIZE
            val shortBuffer = ShortArray(bufferReadSize)
            // Keeps the most recent audio so an event clip includes what happened just before it started.
            val preRoll = AudioRingBuffer(capacitySamples = SAMPLE_RATE * PRE_ROLL_SECONDS)
            val noiseFloorTracker = NoiseFloorTracker(initialDb = INITIAL_NOISE_DB_A)
            // The initial capacity is 64,000 samples, four seconds at 16 kHz.
            val eventAccumulator = PcmAccumulator(initialCapacity = SAMPLE_RATE * 4)

            // Event state lives in locals of this coroutine, so only the capture loop touches it.
            var inEvent = false
            var contiguousStartFrames = 0
            var contiguousEndFrames = 0
            var eventStartTimeMillis = 0L
            var eventPeakLevelDb = 0.0
            var eventLevelCalibrated = false
            var eventCaptureMode = SleepAudioCaptureMode.NORMAL

            // clearPreRoll is true only when detection is suspended, so audio from those frames
            // never becomes lead-in for a later clip.
            fun resetEventState(clearPreRoll: Boolean = false) {
                inEvent = false
                contiguousStartFrames = 0
                contiguousEndFrames = 0
                eventStartTimeMillis = 0L
                eventPeakLevelDb = 0.0
                eventLevelCalibrated = false
                eventCaptureMode = SleepAudioCaptureMode.NORMAL
                eventAccumulator.clear()
                if (clearPreRoll) {
                    preRoll.clear()
                }
            }

            // Events shorter than 260 ms are discarded, and state is reset either way. The peak is
            // truncated and clamped, so 72.9 dB becomes 72, and the sleep stage is read when the
            // event ends.
            fun finishEvent(endTimeMillis: Long) {
                val duration = endTimeMillis - eventStartTimeMillis
                if (duration >= MIN_EVENT_DURATION_MS && eventAccumulator.isNotEmpty()) {
                    val peakLevel = eventPeakLevelDb.toInt().coerceIn(0, 140)
                    val classificationContext = SoundClassificationContext(
                        captureMode = eventCaptureMode,
                        peakDbA = peakLevel,
                        levelCalibrated = eventLevelCalibrated,
                        sleepStage = realtimeMonitorCenter.stage.value
                    )
                    // With DROP_OLDEST, a full queue evicts its oldest entry instead of blocking
                    // this loop.
                    eventProcessorQueue.trySend(
                        SoundEventWork.Classify(
                            RawSoundEvent(
                                startTimeMillis = eventStartTimeMillis,
                                endTimeMillis = endTimeMillis,
                                peakLevelDb = peakLevel,
                                pcmData = eventAccumulator.toShortArray(),
                                sampleRate = SAMPLE_RATE,
                                classificationContext = classificationContext
                            )
                        )
                    )
                }
                resetEventState()
            }

            // This job is launched in the outer scope, not as a child of the capture coroutine, so
            // cancelling capture does not cancel classification; the finally block closes the
            // channel and joins it so queued events still drain.
            val processorJob = scope.launch {
                consumeSoundEvents(eventProcessorQueue, onEventDetected)
            }

            // pendingClearSent limits each unbroken stretch of disallowed frames to one
            // ClearPending, and any later allowed frame rearms it.
            var shouldReportFailure = false
            var pendingClearSent = false
            try {
                soundLevelMeter.bind(record, initialBundle.captureIsProcessed)
                while (isActive) {
                    // A negative read is an AudioRecord error code; throwing sends it to the catch
                    // below, where it is reported as a capture failure.
                    val read = record.read(shortBuffer, 0, bufferReadSize)
                    if (read < 0) {
                        throw IllegalStateException("AudioRecord.read failed: $read")
                    }
                    if (read == 0) continue

                    val now = System.currentTimeMillis()
                    // The mode is re-read every frame because playback can start or stop during
                    // capture.
                    val captureMode = playbackShield.currentMode(
                        now = now,
                        aecAvailable = initialBundle.aecEnabled
                    )
                    val measurement = soundLevelMeter.measure(
                        buffer = shortBuffer,
                        size = read,
                        mode = captureMode
                    )
                    val db = measurement.dbSpl

                    // inEvent and the mode's ambientLevelReliable flag are passed on so the
                    // tracker can treat event frames and unreliable frames apart from plain
                    // ambient ones.
                    val noiseFloorDb = noiseFloorTracker.update(
                        rawDb = db,
                        isInsideEvent = inEvent,
                        allowFloorRise = captureMode.ambientLevelReliable
                    )
                    val smoothedDb = noiseFloorTracker.smoothedDb
                    // Levels are reported only in modes that mark ambient readings as reportable,
                    // and the smoothed value replaces the raw dbSpl.
                    if (captureMode.ambientLevelReportable) {
                        onSoundLevelChanged(measurement.copy(dbSpl = smoothedDb))
                        onNoiseLevelChanged(mapDbToNoiseLevel(smoothedDb))
                    }

                    // While detection is not allowed, any open event is dropped without
                    // classification, the pre-roll is cleared, and the processor is told to
                    // discard its pending event.
                    if (!captureMode.eventDetectionAllowed) {
                        resetEventState(clearPreRoll = true)
                        if (!pendingClearSent) {
                            eventProcessorQueue.trySend(SoundEventWork.ClearPending)
                            pendingClearSent = true
                        }
                        continue
                    }

                    // Raise the thresholds while our own playback may leak into the microphone.
                    val playbackMarginBoost = when (captureMode) {
                        SleepAudioCaptureMode.SPEAKER_AEC -> 3.0
                        SleepAudioCaptureMode.SPEAKER_LIMITED -> 7.0
                        else -> 0.0
                    }
                    // Example at a 40 dB floor in SPEAKER_LIMITED: the start margin is 7.5 + 7 =
                    // 14.5, giving 54.5 within 36 to 75; the end margin is 3.4 + 3.15 = 6.55,
                    // giving 46.55 within 32 to 69. At a 25 dB floor in NORMAL, both are raised to
                    // their minimums, 36 and 32.
                    val startMargin = START_MARGIN_DB + playbackMarginBoost
                    val endMargin = END_MARGIN_DB + (playbackMarginBoost * 0.45)
                    val startThreshold = (noiseFloorDb + startMargin)
                        .coerceIn(MIN_START_THRESHOLD_DB, MAX_START_THRESHOLD_DB + playbackMarginBoost)
                    val endThreshold = (noiseFloorDb + endMargin)
                        .coerceIn(MIN_END_THRESHOLD_DB, MAX_END_THRESHOLD_DB + playbackMarginBoost)

                    // Both levels must clear their bars, so a raw spike the smoothed level has not
                    // followed, or a smoothed level still high after the raw level fell, does not
                    // count. At a 40 dB floor in NORMAL, raw must reach 46 and smoothed 47.5.
                    val rawAboveStart = db >= noiseFloorDb + RAW_START_MARGIN_DB + playbackMarginBoost * 0.5
                    val smoothedAboveStart = smoothedDb >= startThreshold
                    val aboveStart = smoothedAboveStart && rawAboveStart

                    if (!inEvent) {
                        // Any frame that misses resets the count, so START_CONFIRM_FRAMES
                        // consecutive qualifying frames are needed.
                        contiguousStartFrames = if (aboveStart) contiguousStartFrames + 1 else 0
                        if (contiguousStartFrames >= START_CONFIRM_FRAMES) {
                            inEvent = true
                            contiguousEndFrames = 0
                            // The start is moved back two frame lengths to cover the confirming
                            // frames: 1024 samples at 16 kHz is 64 ms, so 128 ms.
                            eventStartTimeMillis = now - (frameDurationMs(SAMPLE_RATE, read) * 2)
                            eventPeakLevelDb = maxOf(db, smoothedDb)
                            eventLevelCalibrated = measurement.calibrated
                            eventCaptureMode = captureMode
                            eventAccumulator.clear()
                            // The pre-roll does not yet hold the current frame, so the clip is up
                            // to two seconds of earlier audio followed by this frame once.
                            val preAudio = preRoll.snapshotLast(SAMPLE_RATE * PRE_ROLL_SECONDS)
                            eventAccumulator.append(preAudio, preAudio.size)
                            eventAccumulator.append(shortBuffer, read)
                        }
                        // The frame is added only after the snapshot so it is not copied into the
                        // clip twice.
                        preRoll.append(shortBuffer, read)
                        pendingClearSent = false
                        continue
                    }

                    eventAccumulator.append(shortBuffer, read)
                    eventPeakLevelDb = maxOf(eventPeakLevelDb, db, smoothedDb)
                    // The calibrated flag stays true only if every frame of the event was
                    // calibrated, and the mode keeps the least reliable one seen.
                    eventLevelCalibrated = eventLevelCalibrated && measurement.calibrated
                    eventCaptureMode = eventCaptureMode.lessReliableMode(captureMode)
                    val belowEnd = smoothedDb < endThreshold
                    contiguousEndFrames = if (belowEnd) contiguousEndFrames + 1 else 0
                    val eventDuration = now - eventStartTimeMillis
                    // Six consecutive frames below the end threshold, about 384 ms at 64 ms a
                    // frame, or 18 s since the moved-back start closes the event.
                    if (contiguousEndFrames >= END_CONFIRM_FRAMES || eventDuration >= MAX_EVENT_DURATION_MS) {
                        finishEvent(endTimeMillis = now)
                    }
                    // The pre-roll keeps filling during an event, so a following event can open
                    // with this one's tail.
                    preRoll.append(shortBuffer, read)
                    pendingClearSent = false

                }
            } catch (_: Throwable) {
                // Cancellation from stop also lands here, but isActive is then false, so only
                // failures during active capture are reported.
                shouldReportFailure = isActive
            } finally {
                // An event still open when capture ends is finished with the current time; the 260
                // ms minimum still applies.
                if (inEvent && eventAccumulator.isNotEmpty()) {
                    finishEvent(endTimeMillis = System.currentTimeMillis())
                }
                // Closing the channel lets the processor receive what is already queued and then
                // exit; NonCancellable is needed because join in a cancelled coroutine would throw
                // at once.
                eventProcessorQueue.close()
                withContext(NonCancellable) {
                    processorJob.join()
                }
                soundLevelMeter.unbind()
                releaseEchoCanceler(initialBundle.echoCanceler)
                runCatching { record.stop() }
                record.release()
                // The shared fields are cleared only if they still point at this run, so fields
                // installed by a newer start are left alone.
                synchronized(lifecycleLock) {
                    if (job == newJob) {
                        job = null
                        if (audioRecord == record) {
                            audioRecord = null
                        }
                        if (echoCanceler == initialBundle.echoCanceler) {
                            echoCanceler = null
                        }
                    }
                }
                // Cleanup finishes before onCaptureFailed runs, so the callback sees job already
                // null.
                if (shouldReportFailure) {
                    onCaptureFailed()
                }
            }
        }
        // The lock is released while the recorder opens, so another start may have installed a job
        // in the meantime. The losing job never started, so its finally block will not run, and
        // its recorder and canceler are released here.
        val installed = synchronized(lifecycleLock) {
            if (job != null) {
                false
            } else {
                audioRecord = record
                echoCanceler = initialBundle.echoCanceler
                job = newJob
                true
            }
        }
        if (!installed) {
            newJob.cancel()
            runCatching { record.stop() }
            runCatching { record.release() }
            releaseEchoCanceler(initialBundle.echoCanceler)
            return false
        }
        newJob.start()
        return true
    }

    /**
     * Requests a stop without waiting for the capture coroutine to finish.
     */
    fun stop() {
        requestStop()
    }

    /**
     * Returns true at once when nothing is running. Otherwise it waits up to 5 s for the capture
     * coroutine, including draining classification, and returns false on timeout while the
     * coroutine carries on.
     */
    suspend fun stopAndAwait(): Boolean {
        val activeJob = requestStop() ?: return true
        return withTimeoutOrNull(STOP_AWAIT_TIMEOUT_MS) {
            activeJob.join()
            true
        } ?: false
    }

    /**
     * Reads the fields under the lock and acts outside it. With a job, it cancels the job and
     * stops the recorder, and the job's finally block releases them. Without a job, it releases
     * any leftover recorder and resets the pending event and meter binding itself.
     */
    private fun requestStop(): Job? {
        val activeJob: Job?
        val activeRecord: AudioRecord?
        synchronized(lifecycleLock) {
            activeJob = job
            activeRecord = audioRecord
        }
        activeJob?.cancel()
        runCatching { activeRecord?.stop() }
        if (activeJob == null) {
            runCatching { activeRecord?.release() }
            synchronized(lifecycleLock) {
                if (audioRecord == activeRecord) {
                    audioRecord = null
                }
                echoCanceler = null
            }
        }
        if (activeJob == null) {
            pendingEvent = null
            soundLevelMeter.unbind()
        }
        return activeJob
    }

    /**
     * Runs until the channel is closed and drained; a pending event is emitted once it has sat
     * 1,700 ms past its end, or when the channel closes.
     */
    private suspend fun consumeSoundEvents(
        events: Channel<SoundEventWork>,
        onEventDetected: (DetectedSoundEvent) -> Unit
    ) {
        while (true) {
            val pending = pendingEvent
            // While an event is pending, wait only until it is due to be flushed.
            val receivedResult = if (pending == null) {
                events.receiveCatching()
            } else {
                // If the pending event ended 1,200 ms ago, the wait is 500 ms; once it is overdue,
                // the wait is raised to 1 ms.
                val waitMs = (PENDING_FLUSH_DELAY_MS - (System.currentTimeMillis() - pending.endTimeMillis))
                    .coerceAtLeast(1L)
                withTimeoutOrNull(waitMs) {
                    events.receiveCatching()
                }
            }

            // A null result means the wait timed out, so the pending event is due.
            if (receivedResult == null) {
                flushPendingImmediately(onEventDetected)
                continue
            }

            val work = receivedResult.getOrNull()
            // A closed, empty channel gives null, so the last pending event is emitted before the
            // coroutine exits.
            if (work == null) {
                flushPendingImmediately(onEventDetected)
                return
            }

            when (work) {
                // The pending event is dropped without being sent to the callback.
                SoundEventWork.ClearPending -> pendingEvent = null
                is SoundEventWork.Classify -> {
                    val event = work.event
                    // Classification runs on Dispatchers.Default, so CPU work stays off the IO
                    // threads.
                    val classification = withContext(Dispatchers.Default) {
                        classifier.classify(
                            pcmData = event.pcmData,
                            sampleRate = event.sampleRate,
                            context = event.classificationContext
                        )
                    }
                    if (!classification.shouldPersist) continue

                    val detectedEvent = DetectedSoundEvent(
                        startTimeMillis = event.startTimeMillis,
                        endTimeMillis = event.endTimeMillis,
                        eventType = classification.eventType,
                        category = classification.category,
                        peakLevelDb = event.peakLevelDb,
                        confidence = classification.confidence,
                        reliability = classification.reliability,
                        clipPcmData = event.pcmData.takeLastShorts(event.sampleRate * MAX_CLIP_SECONDS),
                        sampleRate = event.sampleRate,
                        note = classification.note
                    )

                    if (shouldKeepEvent(detectedEvent)) {
                        handleDetectedEvent(detectedEvent, onEventDetected)
                    }
                }
            }
        }
    }

    /**
     * Each kept category needs a minimum duration, confidence and reliability. For example, a 600
     * ms SNORE at confidence 55 and reliability 60 passes, but the same event at 400 ms fails.
     */
    private fun shouldKeepEvent(event: DetectedSoundEvent): Boolean {
        if (event.eventType != SoundEventType.YAMNET_SOUND) return false
        if (event.category == SleepSoundCategory.UNKNOWN ||
            event.category == SleepSoundCategory.SELF_PLAYBACK
        ) {
            return false
        }

        val duration = event.endTimeMillis - event.startTimeMillis
        return when (event.category) {
            SleepSoundCategory.SNORE -> duration >= 500L && event.confidence >= 52 && event.reliability >= 58
            SleepSoundCategory.SLEEP_TALK -> duration >= 900L && event.confidence >= 66 && event.reliability >= 62
            SleepSoundCategory.COUGH -> duration >= 220L && event.confidence >= 48 && event.reliability >= 55
            SleepSoundCategory.BREATHING -> duration >= 1800L && event.confidence >= 62 && event.reliability >= 65
            SleepSoundCategory.GASP -> duration >= 250L && event.confidence >= 55 && event.reliability >= 58
            SleepSoundCategory.EXTERNAL_NOISE -> duration >= 250L && event.confidence >= 65 && event.reliability >= 60
            SleepSoundCategory.OTHER -> duration >= 500L && event.confidence >= 78 && event.reliability >= 70
            SleepSoundCategory.SELF_PLAYBACK,
            SleepSoundCategory.UNKNOWN -> false
        }
    }

    /**
     * Holds at most one event: the first becomes pending, a mergeable one extends it, and any
     * other emits the old one and takes its place.
     */
    private fun handleDetectedEvent(
        newEvent: DetectedSoundEvent,
        onEventDetected: (DetectedSoundEvent) -> Unit
    ) {
        val old = pendingEvent
        if (old == null) {
            pendingEvent = PendingDetectedEvent.from(newEvent)
            return
        }
        if (canMerge(old, newEvent)) {
            pendingEvent = old.mergeWith(newEvent)
            return
        }
        onEventDetected(old.toDetectedSoundEvent())
        pendingEvent = PendingDetectedEvent.from(newEvent)
    }

    /**
     * Example: a pending SNORE from 10,000 to 12,000 and a new SNORE starting at 12,800 have a gap
     * of 800, within 1,300, so they merge if the new one ends by 28,000. Overlapping events, with
     * a negative gap, never merge.
     */
    private fun canMerge(old: PendingDetectedEvent, newEvent: DetectedSoundEvent): Boolean {
        if (old.category != newEvent.category) return false
        val gap = newEvent.startTimeMillis - old.endTimeMillis
        if (gap < 0) return false
        if (gap > MERGE_MAX_GAP_MS) return false
        val totalDuration = newEvent.endTimeMillis - old.startTimeMillis
        return totalDuration <= MERGE_MAX_TOTAL_DURATION_MS
    }

    private fun flushPendingImmediately(onEventDetected: (DetectedSoundEvent) -> Unit) {
        val pending = pendingEvent ?: return
        pendingEvent = null
        onEventDetected(pending.toDetectedSoundEvent())
    }

    /**
     * Below 35 is quiet, 35 up to but not including 55 is normal, and 55 or more is noisy.
     */
    private fun mapDbToNoiseLevel(dbA: Double): NoiseLevel = when {
        dbA < 35.0 -> NoiseLevel.QUIET
        dbA < 55.0 -> NoiseLevel.NORMAL
        else -> NoiseLevel.NOISY
    }

    /**
     * Integer division truncates; 1024 samples at 16 kHz gives 64 ms.
     */
    private fun frameDurationMs(sampleRate: Int, read: Int): Long = read * 1000L / sampleRate

    /**
     * A finished event as captured, before classification.
     */
    private data class RawSoundEvent(
        val startTimeMillis: Long,
        val endTimeMillis: Long,
        val peakLevelDb: Int,
        val pcmData: ShortArray,
        val sampleRate: Int,
        val classificationContext: SoundClassificationContext
    )

    /**
     * Messages from the capture loop to the processor; ClearPending discards the held event.
     */
    private sealed interface SoundEventWork {
        data class Classify(val event: RawSoundEvent) : SoundEventWork
        data object ClearPending : SoundEventWork
    }

    private fun hasRecordPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Tries each source in order and returns the first recorder that reaches STATE_INITIALIZED,
     * with an echo canceler attached when asked. Constructors that throw are skipped,
     * uninitialized recorders are released, and null means no source worked.
     */
    private fun createAudioRecord(
        sampleRate: Int,
        channelConfig: Int,
        audioFormat: Int,
        bufferSize: Int,
        preferEchoCancellation: Boolean
    ): AudioRecordBundle? {
        // Audio sources tried in order until one initializes.
        val candidates = if (preferEchoCancellation) {
            listOf(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                MediaRecorder.AudioSource.MIC
            )
        } else {
            listOf(
                MediaRecorder.AudioSource.UNPROCESSED,
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                MediaRecorder.AudioSource.MIC
            )
        }
            .distinct()
        for (source in candidates) {
            val createdRecord = try {
                AudioRecord(
                    source,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize
                )
            } catch (_: Throwable) {
                null
            }
            val record = createdRecord ?: continue
            if (record.state == AudioRecord.STATE_INITIALIZED) {
                var canceler: AcousticEchoCanceler? = null
                // Any failure to create or enable the canceler leaves it null, and capture goes on
                // without it.
                if (preferEchoCancellation && AcousticEchoCanceler.isAvailable()) {
                    canceler = runCatching {
                        AcousticEchoCanceler.create(record.audioSessionId)?.apply {
                            setEnabled(true)
                        }
                    }.getOrNull()
                }
                // The enabled state is read back after setEnabled; an exception counts as
                // disabled.
                val aecEnabled = runCatching { canceler?.enabled == true }
                    .getOrDefault(false)
                // An unprocessed source only counts as processed when echo cancellation is active.
                val captureIsProcessed = source != MediaRecorder.AudioSource.UNPROCESSED || aecEnabled
                return AudioRecordBundle(
                    record = record,
                    echoCanceler = canceler,
                    aecEnabled = aecEnabled,
                    captureIsProcessed = captureIsProcessed
                )
            }
            runCatching { record.release() }
        }
        return null
    }

    /**
     * Each step is wrapped separately, so release is still tried if disabling throws.
     */
    private fun releaseEchoCanceler(effect: AcousticEchoCanceler?) {
        runCatching { effect?.setEnabled(false) }
        runCatching { effect?.release() }
    }

    /**
     * Returns the mode with the higher rank, and a tie keeps the receiver. For example, NORMAL
     * then SPEAKER_AEC gives SPEAKER_AEC, and SPEAKER_AEC then NORMAL stays SPEAKER_AEC, so an
     * event's mode only moves toward less reliable.
     */
    private fun SleepAudioCaptureMode.lessReliableMode(
        other: SleepAudioCaptureMode
    ): SleepAudioCaptureMode =
        if (other.captureModeReliabilityRank() > captureModeReliabilityRank()) other else this

    private fun SleepAudioCaptureMode.captureModeReliabilityRank(): Int = when (this) {
        SleepAudioCaptureMode.NORMAL,
        SleepAudioCaptureMode.HEADPHONE_PLAYBACK -> 0
        SleepAudioCaptureMode.SPEAKER_AEC -> 1
        SleepAudioCaptureMode.SPEAKER_LIMITED -> 2
        SleepAudioCaptureMode.POST_PLAYBACK_GUARD -> 3
    }

    /**
     * captureIsProcessed is passed to the level meter at bind time.
     */
    private data class AudioRecordBundle(
        val record: AudioRecord,
        val echoCanceler: AcousticEchoCanceler?,
        val aecEnabled: Boolean,
        val captureIsProcessed: Boolean
    )

    companion object {
        private const val SAMPLE_RATE = 16_000
        private const val FRAME_SIZE = 1024
        private const val INITIAL_NOISE_DB_A = 30.0
        private const val START_MARGIN_DB = 7.5
        private const val RAW_START_MARGIN_DB = 6.0
        private const val END_MARGIN_DB = 3.4
        private const val MIN_START_THRESHOLD_DB = 36.0
        private const val MAX_START_THRESHOLD_DB = 68.0
        private const val MIN_END_THRESHOLD_DB = 32.0
        private const val MAX_END_THRESHOLD_DB = 62.0
        private const val PRE_ROLL_SECONDS = 2
        private const val START_CONFIRM_FRAMES = 2
        private const val END_CONFIRM_FRAMES = 6
        private const val MIN_EVENT_DURATION_MS = 260L
        private const val MERGE_MAX_GAP_MS = 1_300L
        private const val MAX_EVENT_DURATION_MS = 18_000L
        /**
         * Merged events are capped at the same 18 s as a single event.
         */
        private const val MERGE_MAX_TOTAL_DURATION_MS = MAX_EVENT_DURATION_MS
        private const val MAX_CLIP_SECONDS = 22
        private const val PENDING_FLUSH_DELAY_MS = 1_700L
        private const val EVENT_PROCESSOR_QUEUE_CAPACITY = 4
        private const val STOP_AWAIT_TIMEOUT_MS = 5_000L
    }
}
