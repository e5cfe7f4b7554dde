/*
 * Turns a clip of 16-bit PCM audio into a sleep-sound classification and a pipe-separated note
 * string. classify scales and resamples the clip to 16 kHz, runs the TensorFlow Lite model over up
 * to eight windows and keeps the ten classes with the best blend of peak and mean score. It then
 * maps their labels to sleep categories by keyword, adds bonuses from measured acoustic features,
 * and applies capture-mode suppression, per-category thresholds and a reliability score to decide
 * whether to persist. The interpreter and its model layout are built lazily from a model copied
 * out of the app assets, then shared across calls. One lock guards interpreter creation, every
 * inference pass with its scratch arrays, and close; after close, the next classify builds a fresh
 * interpreter.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

import android.content.Context

import com.jalvirix.rumian.capability.sleepmonitor.model.SleepStage

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.math.roundToInt
import kotlin.math.sqrt

import org.tensorflow.lite.Interpreter

/**
 * Bound as an application-context singleton, so one interpreter and one set of scratch buffers
 * serve every caller.
 */
@Singleton
class YamnetSleepSoundClassifier @Inject constructor(
    @ApplicationContext private val context: Context
) : SleepSoundClassifier, Closeable {
    /**
     * Guards lazy creation of the interpreter, every inference pass that reuses the scratch arrays
     * below, and close.
     */
    private val lock = Any()
    /**
     * Volatile so the unlocked fast-path read in getInterpreter sees an interpreter only after it
     * was fully built and published inside the lock.
     */
    @Volatile
    private var interpreterOrNull: Interpreter? = null

    @Volatile
    private var modelLayoutOrNull: ModelLayout? = null

    /**
     * Per-class peak score across windows; reused between calls and touched only inside the lock
     * in runYamnet, so concurrent classify calls cannot interleave their aggregates.
     */
    private val maxScoresScratch = DoubleArray(YAMNET_CLASS_COUNT)
    /**
     * Per-class running sum across windows, divided by the window count in selectTopCandidates to
     * give the mean.
     */
    private val sumScoresScratch = DoubleArray(YAMNET_CLASS_COUNT)
    /**
     * Starts empty and is resized on the first inference to the model's input length, then reused
     * while that length stays the same.
     */
    private var inputWindowScratch = FloatArray(0)

    override fun classify(
        pcmData: ShortArray,
        sampleRate: Int,
        context: SoundClassificationContext
    ): SoundClassification {
        // Empty audio or a non-positive rate cannot be resampled, so these return an UNKNOWN
        // result with zero scores and no persistence.
        if (pcmData.isEmpty() || sampleRate <= 0) {
            return unknownClassification(context)
        }

        // Failures in model extraction or interpreter creation are caught and turned into an
        // UNKNOWN result whose note carries the error message, so classify does not throw for
        // these.
        val interpreter = try {
            getInterpreter()
        } catch (error: Throwable) {
            return unknownClassification(context, error.message.orEmpty())
        }

        val waveform = normalizeAndResampleTo16k(pcmData, sampleRate)
        if (waveform.isEmpty()) {
            return unknownClassification(context)
        }

        val yamnetResult = try {
            runYamnet(interpreter, waveform)
        } catch (error: Throwable) {
            return unknownClassification(context, error.message.orEmpty())
        }

        // Features are measured on the resampled waveform, so durations and frame sizes below are
        // in 16 kHz terms.
        val features = AcousticFeatures.from(waveform, YAMNET_SAMPLE_RATE)
        val decision = decideCategory(
            candidates = yamnetResult.candidates,
            features = features,
            context = context
        )
        // Converts the 0..1 decision score to a percentage; for example 0.553 becomes 55.
        val confidence = (decision.score * 100.0).roundToInt().coerceIn(0, 100)
        val reliability = resolveReliability(
            category = decision.category,
            confidence = confidence,
            mode = context.captureMode,
            features = features
        )
        // Persisting needs all of these: a NORMAL or HEADPHONE_PLAYBACK capture mode, a category
        // other than UNKNOWN or SELF_PLAYBACK, confidence at or above the category threshold in
        // percent (a 0.36 snore threshold compares as 36), and reliability of at least
        // MIN_PERSIST_RELIABILITY.
        val accepted = (context.captureMode == SleepAudioCaptureMode.NORMAL ||
            context.captureMode == SleepAudioCaptureMode.HEADPHONE_PLAYBACK) &&
            decision.category != SleepSoundCategory.UNKNOWN &&
            decision.category != SleepSoundCategory.SELF_PLAYBACK &&
            confidence >= (thresholdFor(decision.category, context) * 100.0) &&
            reliability >= MIN_PERSIST_RELIABILITY

        // A rejected result keeps the decided category and scores but is typed UNKNOWN and flagged
        // not to persist.
        return SoundClassification(
            eventType = if (accepted) SoundEventType.YAMNET_SOUND else SoundEventType.UNKNOWN,
            category = decision.category,
            confidence = confidence,
            reliability = reliability,
            shouldPersist = accepted,
            note = buildNote(
                decision = decision,
                candidates = yamnetResult.candidates,
                features = features,
                context = context,
                confidence = confidence,
                reliability = reliability
            )
        )
    }

    /**
     * Builds the fallback result with a short note; the error field is added only when a non-blank
     * message was passed.
     */
    private fun unknownClassification(
        context: SoundClassificationContext,
        error: String = ""
    ): SoundClassification {
        return SoundClassification(
            eventType = SoundEventType.UNKNOWN,
            category = SleepSoundCategory.UNKNOWN,
            confidence = 0,
            reliability = 0,
            shouldPersist = false,
            note = listOf(
                "SleepSoundV2",
                "sleepType=UNKNOWN",
                "zhLabel=${SleepSoundCategory.UNKNOWN.zhLabel}",
                "playbackMode=${context.captureMode.name}",
                if (error.isBlank()) null else "error=${safeNoteValue(error)}"
            ).filterNotNull().joinToString("|")
        )
    }

    /**
     * Double-checked lazy initialisation: the first read skips the lock once an interpreter
     * exists, and the second read inside the lock stops two threads from each building one.
     */
    private fun getInterpreter(): Interpreter {
        interpreterOrNull?.let { return it }
        synchronized(lock) {
            interpreterOrNull?.let { return it }
            val options = Interpreter.Options().apply {
                setNumThreads(2)
            }
            // allocateTensors runs here so tensor shapes are ready before ModelLayout reads them.
            val interpreter = Interpreter(loadModelFile(), options)
            interpreter.allocateTensors()
            // The layout is published before the interpreter, so a thread that finds the
            // interpreter through the fast path also finds a layout.
            modelLayoutOrNull = ModelLayout.from(interpreter)
            interpreterOrNull = interpreter
            return interpreter
        }
    }

    /**
     * Memory-maps the extracted model read-only; in Java NIO the mapping stays valid after use
     * closes the stream and its channel.
     */
    private fun loadModelFile(): MappedByteBuffer {
        val modelFile = ensureExtractedModelFile()
        return FileInputStream(modelFile).use { input ->
            input.channel.map(FileChannel.MapMode.READ_ONLY, 0L, modelFile.length())
        }
    }

    /**
     * Copies the bundled model asset into the no-backup files directory once. A cached file is
     * reused only when its byte length equals MODEL_ASSET_SIZE_BYTES, and that length is the only
     * check made on it.
     */
    private fun ensureExtractedModelFile(): File {
        val modelDir = File(context.noBackupFilesDir, MODEL_CACHE_DIR)
        modelDir.mkdirs()
        val modelFile = File(modelDir, MODEL_CACHE_FILE_NAME)
        if (modelFile.isFile && modelFile.length() == MODEL_ASSET_SIZE_BYTES) {
            return modelFile
        }

        // Copying to a temporary file first means a partial copy never sits under the final name
        // that the size check trusts.
        val tempFile = File(modelDir, "$MODEL_CACHE_FILE_NAME.tmp")
        if (tempFile.exists()) {
            tempFile.delete()
        }
        context.assets.open(MODEL_ASSET_NAME).use { input ->
            tempFile.outputStream().buffered(MODEL_COPY_BUFFER_BYTES).use { output ->
                input.copyTo(output, bufferSize = MODEL_COPY_BUFFER_BYTES)
            }
        }

        val copiedSize = tempFile.length()
        // A copy of the wrong length is discarded and reported as an IOException, which classify
        // turns into an UNKNOWN result.
        if (copiedSize != MODEL_ASSET_SIZE_BYTES) {
            tempFile.delete()
            throw IOException("YAMNet model size mismatch: expected=$MODEL_ASSET_SIZE_BYTES actual=$copiedSize")
        }

        // An existing wrong-sized model file is removed before the rename; if it cannot be
        // deleted, the fresh copy is dropped and an IOException is thrown.
        if (modelFile.exists() && !modelFile.delete()) {
            tempFile.delete()
            throw IOException("Unable to replace cached YAMNet model")
        }
        // When the rename fails, the contents are copied over the target and the temporary file is
        // removed.
        if (!tempFile.renameTo(modelFile)) {
            tempFile.copyTo(modelFile, overwrite = true)
            tempFile.delete()
        }
        return modelFile
    }

    /**
     * Scales samples by 1/32768 into roughly -1..1 and, when the source rate differs, linearly
     * resamples to 16 kHz.
     */
    private fun normalizeAndResampleTo16k(pcmData: ShortArray, sampleRate: Int): FloatArray {
        // At 16 kHz only scaling is needed; -32768 maps to exactly -1.0 and 32767 to just under
        // 1.0.
        if (sampleRate == YAMNET_SAMPLE_RATE) {
            return FloatArray(pcmData.size) { index ->
                pcmData[index] * PCM_NORMALIZE_SCALE
            }
        }
        // The output length is the input length times 16000/sampleRate, computed in Long to avoid
        // overflow and kept to at least one sample; 44100 samples at 44100 Hz give 16000 outputs.
        val outputSize = ((pcmData.size.toLong() * YAMNET_SAMPLE_RATE) / sampleRate)
            .coerceAtLeast(1L)
            .coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val output = FloatArray(outputSize)
        // Source samples advanced per output sample; at 44100 Hz this is 2.75625.
        val ratio = sampleRate.toDouble() / YAMNET_SAMPLE_RATE.toDouble()
        var sourcePosition = 0.0
        val lastIndex = pcmData.lastIndex
        // Linear interpolation between neighbouring source samples
        for (outputIndex in output.indices) {
            // Example at 44100 Hz: output index 1 reads source position 2.75625, so left is 2,
            // right is 3 and fraction is 0.75625. The clamp keeps reads in range when the
            // accumulated position passes the end.
            val leftIndex = sourcePosition.toInt().coerceAtMost(lastIndex)
            // At the last sample both neighbours are the same sample, so the value is held instead
            // of being read past the end.
            val rightIndex = if (leftIndex < lastIndex) leftIndex + 1 else leftIndex
            val fraction = sourcePosition - leftIndex
            val left = pcmData[leftIndex].toDouble()
            val right = pcmData[rightIndex].toDouble()
            val sample = left + (right - left) * fraction
            output[outputIndex] = (sample * PCM_NORMALIZE_SCALE).toFloat().coerceIn(-1f, 1f)
            sourcePosition += ratio
        }
        return output
    }

    /**
     * Runs the model over the waveform and returns the top classes. The whole pass holds the lock
     * because the interpreter and the scratch arrays are shared.
     */
    private fun runYamnet(
        interpreter: Interpreter,
        waveform: FloatArray
    ): YamnetAggregateResult {
        return synchronized(lock) {
            // Reads and caches the layout from the interpreter when none was published.
            val layout = modelLayoutOrNull ?: ModelLayout.from(interpreter).also { modelLayoutOrNull = it }
            val windowSamples = layout.inputSize
            if (inputWindowScratch.size != windowSamples) {
                inputWindowScratch = FloatArray(windowSamples)
            }
            val inputWindow = inputWindowScratch
            val maxScores = maxScoresScratch
            // Both accumulators are cleared on every call because they still hold the previous
            // clip's scores.
            maxScores.fill(0.0)
            val sumScores = sumScoresScratch
            sumScores.fill(0.0)
            var windowCount = 0

            if (waveform.size <= windowSamples) {
                // Short clips are zero-padded and centred in a single window
                inputWindow.fill(0f)
                // Example with a 15600-sample window: a 10000-sample clip starts at offset 2800,
                // leaving 2800 zeros on each side.
                val offset = ((windowSamples - waveform.size) / 2).coerceAtLeast(0)
                waveform.copyInto(inputWindow, offset)
                accumulateWindow(interpreter, inputWindow, layout, maxScores, sumScores)
                windowCount = 1
            } else {
                // Half-overlapping windows, plus a final window aligned to the end of the clip
                val hopSamples = (windowSamples / 2).coerceAtLeast(1)
                // Example with a 15600-sample window and a 7800-sample hop on 40000 samples: full
                // windows start at 0, 7800, 15600 and 23400. The next start, 31200, would overrun,
                // so the loop stops with lastStart at 23400.
                var lastStart = -1
                var start = 0
                // The loop stops at MAX_WINDOWS_PER_EVENT; once eight windows are used the tail
                // window is not added, so a long clip is scored only over its opening span.
                while (start + windowSamples <= waveform.size && windowCount < MAX_WINDOWS_PER_EVENT) {
                    waveform.copyInto(inputWindow, startIndex = start, endIndex = start + windowSamples)
                    accumulateWindow(interpreter, inputWindow, layout, maxScores, sumScores)
                    windowCount++
                    lastStart = start
                    start += hopSamples
                }
                // Continuing the example, tailStart is 40000 - 15600 = 24400, which differs from
                // 23400, so a fifth window covers the final samples. A tail equal to the last loop
                // start would repeat that window and is skipped.
                val tailStart = waveform.size - windowSamples
                if (windowCount < MAX_WINDOWS_PER_EVENT && tailStart > 0 && tailStart != lastStart) {
                    waveform.copyInto(inputWindow, startIndex = tailStart, endIndex = tailStart + windowSamples)
                    accumulateWindow(interpreter, inputWindow, layout, maxScores, sumScores)
                    windowCount++
                }
            }

            // windowCount is at least one here because either branch always runs one window.
            val topCandidates = selectTopCandidates(maxScores, sumScores, windowCount)
            YamnetAggregateResult(topCandidates)
        }
    }

    /**
     * Runs one window and folds its scores into the per-class peak and sum. Scores are clamped to
     * 0..1 and only the first YAMNET_CLASS_COUNT entries are read, so a shorter output leaves the
     * remaining classes unchanged.
     */
    private fun accumulateWindow(
        interpreter: Interpreter,
        window: FloatArray,
        layout: ModelLayout,
        maxScores: DoubleArray,
        sumScores: DoubleArray
    ) {
        val scores = runSingleWindow(
            interpreter = interpreter,
            input = window,
            layout = layout
        )
        val size = minOf(scores.size, YAMNET_CLASS_COUNT)
        for (classIndex in 0 until size) {
            val score = scores[classIndex].toDouble().coerceIn(0.0, 1.0)
            if (score > maxScores[classIndex]) {
                maxScores[classIndex] = score
            }
            sumScores[classIndex] += score
        }
    }

    /**
     * Keeps the TOP_K classes by aggregate score in a fixed insertion-sorted array, highest first.
     */
    private fun selectTopCandidates(
        maxScores: DoubleArray,
        sumScores: DoubleArray,
        windowCount: Int
    ): List<YamnetCandidate> {
        // Keeps the mean from dividing by zero.
        val normalizedWindowCount = windowCount.coerceAtLeast(1).toDouble()
        val topIndices = IntArray(TOP_K) { -1 }
        val topScores = DoubleArray(TOP_K) { Double.NEGATIVE_INFINITY }
        for (classIndex in 0 until YAMNET_CLASS_COUNT) {
            val meanScore = sumScores[classIndex] / normalizedWindowCount
            // Weighted mix of peak and mean score across windows
            val aggregateScore = (
                maxScores[classIndex] * 0.68 +
                    meanScore * 0.32
                ).coerceIn(0.0, 1.0)
            // Example: a peak of 0.9 and a mean of 0.5 give 0.9 * 0.68 + 0.5 * 0.32 = 0.772. A
            // score not above the current last place is dropped, so a tie with last place never
            // enters.
            if (aggregateScore <= topScores[TOP_K - 1]) continue

            var insertAt = TOP_K - 1
            // Shifts lower entries down one slot until the new score's place is found; the strict
            // comparison keeps an earlier class index ahead of a later one with an equal score.
            while (insertAt > 0 && aggregateScore > topScores[insertAt - 1]) {
                topScores[insertAt] = topScores[insertAt - 1]
                topIndices[insertAt] = topIndices[insertAt - 1]
                insertAt--
            }
            topScores[insertAt] = aggregateScore
            topIndices[insertAt] = classIndex
        }
        // Unfilled slots still hold index -1 and are dropped; the label is nullable and is passed
        // through as the catalog returns it.
        return topIndices.asList().mapIndexedNotNull { rank, index ->
            if (index < 0) return@mapIndexedNotNull null
            val meanScore = sumScores[index] / normalizedWindowCount
            YamnetCandidate(
                index = index,
                score = topScores[rank],
                maxScore = maxScores[index],
                meanScore = meanScore,
                label = YamnetLabelCatalog.findByIndex(index)
            )
        }
    }

    /**
     * Maps each candidate to a sleep category, adds feature bonuses, and keeps the best score per
     * category. It then applies capture-mode suppression, picks the highest category and checks it
     * against that category's threshold.
     */
    private fun decideCategory(
        candidates: List<YamnetCandidate>,
        features: AcousticFeatures,
        context: SoundClassificationContext
    ): CategoryDecision {
        val scoreByCategory = DoubleArray(SOUND_CATEGORY_COUNT)
        val sourceByCategory = arrayOfNulls<YamnetCandidate>(SOUND_CATEGORY_COUNT)

        // Candidates with no category mapping are skipped.
        candidates.forEach { candidate ->
            val category = mapCandidate(candidate) ?: return@forEach
            val adjustment = when (category) {
                // Example: a snore candidate at 0.30 in a 1.0 s clip with periodicity 0.5 and
                // zero-crossing rate 0.1 gains 0.08 + 0.12 + 0.05, reaching 0.55, which is above
                // the 0.36 snore threshold in NORMAL mode.
                SleepSoundCategory.SNORE -> {
                    var score = candidate.score
                    if (features.durationSeconds >= 0.7) score += 0.08
                    if (features.envelopePeriodicity >= 0.42) score += 0.12
                    if (features.zeroCrossingRate in 0.015..0.22) score += 0.05
                    score
                }
                SleepSoundCategory.SLEEP_TALK -> {
                    var score = candidate.score
                    if (features.durationSeconds >= 0.9) score += 0.05
                    if (features.zeroCrossingRate in 0.04..0.3) score += 0.04
                    score
                }
                SleepSoundCategory.COUGH -> {
                    var score = candidate.score
                    if (features.transientRatio >= 4.2) score += 0.10
                    if (features.durationSeconds in 0.25..4.5) score += 0.05
                    score
                }
                SleepSoundCategory.BREATHING -> {
                    var score = candidate.score
                    if (features.durationSeconds >= 1.2) score += 0.06
                    if (features.envelopePeriodicity >= 0.34) score += 0.06
                    score
                }
                SleepSoundCategory.GASP -> {
                    var score = candidate.score
                    if (features.transientRatio >= 2.4) score += 0.05
                    score
                }
                else -> candidate.score
            }
            val ordinal = category.ordinal
            // Several candidates can map to one category; only the strongest is kept, together
            // with the candidate that produced it. The comparison uses the unclamped value, while
            // the stored value is clamped to 1.0.
            if (adjustment > scoreByCategory[ordinal]) {
                scoreByCategory[ordinal] = adjustment.coerceIn(0.0, 1.0)
                sourceByCategory[ordinal] = candidate
            }
        }

        applyPlaybackSuppression(
            scores = scoreByCategory,
            features = features,
            context = context
        )

        // Ties go to the lower ordinal because the comparison is strict; UNKNOWN is skipped and
        // never wins here.
        var bestCategory = SleepSoundCategory.SNORE
        var bestScore = Double.NEGATIVE_INFINITY
        SOUND_CATEGORIES.forEach { category ->
            if (category == SleepSoundCategory.UNKNOWN) return@forEach
            val score = scoreByCategory[category.ordinal]
            if (score > bestScore) {
                bestScore = score
                bestCategory = category
            }
        }

        if (bestScore == Double.NEGATIVE_INFINITY) {
            return CategoryDecision(SleepSoundCategory.UNKNOWN, 0.0, null)
        }

        // A best category below its threshold becomes UNKNOWN but keeps its score and source, so
        // the confidence and the note still reflect it.
        val threshold = thresholdFor(bestCategory, context)
        if (bestScore < threshold) {
            return CategoryDecision(SleepSoundCategory.UNKNOWN, bestScore, sourceByCategory[bestCategory.ordinal])
        }
        return CategoryDecision(
            category = bestCategory,
            score = bestScore.coerceIn(0.0, 1.0),
            source = sourceByCategory[bestCategory.ordinal]
        )
    }

    /**
     * Rewrites category scores in place according to the capture mode, before the winner is
     * chosen.
     */
    private fun applyPlaybackSuppression(
        scores: DoubleArray,
        features: AcousticFeatures,
        context: SoundClassificationContext
    ) {
        when (context.captureMode) {
            SleepAudioCaptureMode.NORMAL,
            SleepAudioCaptureMode.HEADPHONE_PLAYBACK -> {
                Unit
            }

            // Every category is zeroed and self playback is set to 1.0; its threshold in this mode
            // clamps to 1.0, so the decision is SELF_PLAYBACK, which classify never persists.
            SleepAudioCaptureMode.POST_PLAYBACK_GUARD -> {
                scores.fill(0.0)
                scores[SleepSoundCategory.SELF_PLAYBACK.ordinal] = 1.0
            }

            // Trace: a snore scored 0.60 loses to the 0.72 self-playback floor. Self playback then
            // needs 0.55 + 0.32 = 0.87, so the result is UNKNOWN.
            SleepAudioCaptureMode.SPEAKER_LIMITED -> {
                scores[SleepSoundCategory.SLEEP_TALK.ordinal] *= 0.18
                scores[SleepSoundCategory.BREATHING.ordinal] *= 0.35
                scores[SleepSoundCategory.EXTERNAL_NOISE.ordinal] *= 0.45
                scores[SleepSoundCategory.SELF_PLAYBACK.ordinal] =
                    maxOf(scores[SleepSoundCategory.SELF_PLAYBACK.ordinal], 0.72)
            }

            // The self-playback floor applies only to clips of at least 4 s whose peak-to-RMS
            // ratio is under 3.
            SleepAudioCaptureMode.SPEAKER_AEC -> {
                scores[SleepSoundCategory.SLEEP_TALK.ordinal] *= 0.58
                scores[SleepSoundCategory.BREATHING.ordinal] *= 0.72
                if (features.durationSeconds >= 4.0 && features.transientRatio < 3.0) {
                    scores[SleepSoundCategory.SELF_PLAYBACK.ordinal] =
                        maxOf(scores[SleepSoundCategory.SELF_PLAYBACK.ordinal], 0.62)
                }
            }
        }
    }

    /**
     * Matches lowercase substrings in the display name and Chinese label joined together. Groups
     * are tested in order and the first match wins, so a label matching both cough and breathing
     * becomes COUGH; a needle also matches inside longer words.
     */
    private fun mapCandidate(candidate: YamnetCandidate): SleepSoundCategory? {
        // Candidates without a label get no category.
        val label = candidate.label ?: return null
        val text = buildString {
            append(label.displayName)
            append(' ')
            append(label.zhLabel)
        }.lowercase(Locale.ROOT)

        return when {
            text.containsAny("snoring", "snore", "鼾") -> SleepSoundCategory.SNORE
            text.containsAny("cough", "咳", "清嗓") -> SleepSoundCategory.COUGH
            text.containsAny("gasp", "wheeze", "pant", "喘", "窒息") -> SleepSoundCategory.GASP
            text.containsAny("breathing", "respiratory", "呼吸") -> SleepSoundCategory.BREATHING
            text.containsAny(
                "speech",
                "conversation",
                "narration",
                "whisper",
                "murmur",
                "babbling",
                "说话",
                "交谈",
                "低语",
                "咕哝",
                "人声"
            ) -> SleepSoundCategory.SLEEP_TALK
            text.containsAny(
                "music",
                "white noise",
                "pink noise",
                "rain",
                "water",
                "ocean",
                "wind",
                "fan",
                "static",
                "音乐",
                "白噪",
                "粉红噪",
                "雨",
                "水",
                "海浪",
                "风扇"
            ) -> SleepSoundCategory.SELF_PLAYBACK
            text.containsAny(
                "alarm",
                "siren",
                "door",
                "knock",
                "slam",
                "dog",
                "cat",
                "traffic",
                "vehicle",
                "telephone",
                "ringtone",
                "glass",
                "bang",
                "impact",
                "警报",
                "门",
                "敲",
                "撞",
                "狗",
                "猫",
                "交通",
                "电话",
                "玻璃"
            ) -> SleepSoundCategory.EXTERNAL_NOISE
            // A label matching no group still counts as OTHER when its aggregate score is at least
            // 0.70.
            candidate.score >= 0.70 -> SleepSoundCategory.OTHER
            else -> null
        }
    }

    /**
     * The threshold is a per-category base plus capture-mode and sleep-stage penalties, clamped to
     * 0..1. Example: sleep talk under SPEAKER_AEC while AWAKE needs 0.52 + 0.18 + 0.22 = 0.92.
     */
    private fun thresholdFor(
        category: SleepSoundCategory,
        context: SoundClassificationContext
    ): Double {
        val baseThreshold = when (category) {
            SleepSoundCategory.SNORE -> 0.36
            SleepSoundCategory.SLEEP_TALK -> 0.52
            SleepSoundCategory.COUGH -> 0.38
            SleepSoundCategory.BREATHING -> 0.50
            SleepSoundCategory.GASP -> 0.44
            SleepSoundCategory.EXTERNAL_NOISE -> 0.55
            SleepSoundCategory.SELF_PLAYBACK -> 0.55
            SleepSoundCategory.OTHER -> 0.70
            SleepSoundCategory.UNKNOWN -> 1.0
        }
        val playbackPenalty = when (context.captureMode) {
            SleepAudioCaptureMode.NORMAL,
            SleepAudioCaptureMode.HEADPHONE_PLAYBACK -> 0.0

            // Adding 1.0 clamps every category threshold to 1.0 in this mode.
            SleepAudioCaptureMode.POST_PLAYBACK_GUARD -> 1.0
            SleepAudioCaptureMode.SPEAKER_LIMITED -> when (category) {
                SleepSoundCategory.SNORE,
                SleepSoundCategory.COUGH,
                SleepSoundCategory.GASP -> 0.20
                else -> 0.32
            }
            SleepAudioCaptureMode.SPEAKER_AEC -> when (category) {
                SleepSoundCategory.SLEEP_TALK -> 0.18
                SleepSoundCategory.BREATHING -> 0.10
                else -> 0.06
            }
        }
        // The sleep-talk penalty applies to every stage other than LIGHT and DEEP, including a
        // null stage.
        val stagePenalty = when {
            category == SleepSoundCategory.SLEEP_TALK &&
                context.sleepStage != SleepStage.LIGHT &&
                context.sleepStage != SleepStage.DEEP -> 0.22
            category == SleepSoundCategory.SNORE &&
                context.sleepStage == SleepStage.AWAKE -> 0.10
            else -> 0.0
        }
        return (baseThreshold + playbackPenalty + stagePenalty).coerceIn(0.0, 1.0)
    }

    /**
     * Confidence plus a capture-mode bias and category feature bonuses, clamped to 0..100.
     * Example: a 60-confidence snore in NORMAL mode with periodicity 0.45 gives 60 + 8 + 7 = 75,
     * which clears the persist minimum of 48.
     */
    private fun resolveReliability(
        category: SleepSoundCategory,
        confidence: Int,
        mode: SleepAudioCaptureMode,
        features: AcousticFeatures
    ): Int {
        val modeScore = when (mode) {
            SleepAudioCaptureMode.NORMAL -> 8
            SleepAudioCaptureMode.HEADPHONE_PLAYBACK -> 5
            SleepAudioCaptureMode.SPEAKER_AEC -> -12
            SleepAudioCaptureMode.SPEAKER_LIMITED -> -30
            // With the forced SELF_PLAYBACK decision at confidence 100, this gives 100 - 100 = 0
            // reliability.
            SleepAudioCaptureMode.POST_PLAYBACK_GUARD -> -100
        }
        var score = confidence + modeScore
        if (category == SleepSoundCategory.SNORE && features.envelopePeriodicity >= 0.42) {
            score += 7
        }
        if (category == SleepSoundCategory.COUGH && features.transientRatio >= 4.2) {
            score += 6
        }
        // Sleep talk shorter than 0.8 s loses 15 points, so a 60-confidence short utterance in
        // NORMAL mode ends at 53.
        if (category == SleepSoundCategory.SLEEP_TALK && features.durationSeconds < 0.8) {
            score -= 15
        }
        return score.coerceIn(0, 100)
    }

    /**
     * Joins key=value fields with pipes. Features are scaled to integers: duration in
     * milliseconds, periodicity in percent, zero-crossing rate per thousand samples and transient
     * ratio in tenths.
     */
    private fun buildNote(
        decision: CategoryDecision,
        candidates: List<YamnetCandidate>,
        features: AcousticFeatures,
        context: SoundClassificationContext,
        confidence: Int,
        reliability: Int
    ): String {
        val source = decision.source
        // The first four candidates are listed as name:percent, using #index as the name when the
        // label is missing.
        val topK = candidates.take(4).joinToString(separator = ",") { candidate ->
            val name = candidate.label?.displayName ?: "#${candidate.index}"
            "${safeNoteValue(name)}:${(candidate.score * 100).roundToInt()}"
        }
        return listOf(
            "SleepSoundV2",
            "sleepType=${decision.category.name}",
            "zhLabel=${decision.category.zhLabel}",
            "index=${source?.index ?: -1}",
            "mid=${safeNoteValue(source?.label?.mid.orEmpty())}",
            "displayName=${safeNoteValue(source?.label?.displayName.orEmpty())}",
            "score=$confidence",
            "reliability=$reliability",
            "playbackMode=${context.captureMode.name}",
            "peakDbA=${context.peakDbA}",
            "levelCalibrated=${context.levelCalibrated}",
            "sleepStage=${context.sleepStage?.name ?: "UNKNOWN"}",
            "durationMs=${(features.durationSeconds * 1000.0).roundToInt()}",
            "periodicity=${(features.envelopePeriodicity * 100).roundToInt()}",
            "zcr=${(features.zeroCrossingRate * 1000.0).roundToInt()}",
            "transient=${(features.transientRatio * 10).roundToInt()}",
            "topK=$topK"
        ).joinToString(separator = "|")
    }

    /**
     * Replaces the field separator and line breaks so a value cannot split a note field or line.
     */
    private fun safeNoteValue(value: String): String {
        return value.replace("|", "/").replace("\n", " ").replace("\r", " ").trim()
    }

    private fun String.containsAny(vararg needles: String): Boolean {
        for (index in needles.indices) {
            if (contains(needles[index])) return true
        }
        return false
    }

    /**
     * Feeds one window to the model and returns a flat score vector, with input and output buffers
     * shaped from the cached layout.
     */
    private fun runSingleWindow(
        interpreter: Interpreter,
        input: FloatArray,
        layout: ModelLayout
    ): FloatArray {
        // A rank-2 input tensor gets the window wrapped in a one-element batch.
        val modelInput: Any = if (layout.batchedInput) arrayOf(input) else input
        return when (layout.outputShape.size) {
            1 -> {
                val output = FloatArray(layout.outputShape[0])
                interpreter.run(modelInput, output)
                output
            }
            2 -> {
                // Multiple frames per window are averaged into one score vector
                val rows = layout.outputShape[0].coerceAtLeast(1)
                val cols = layout.outputShape[1].coerceAtLeast(1)
                val output = Array(rows) { FloatArray(cols) }
                interpreter.run(modelInput, output)
                // A single row, as in a [1, 521] output, is returned directly without averaging.
                if (rows == 1) output[0] else averageRows(output, cols)
            }
            else -> {
                // Any other output rank falls back to one row of YAMNET_CLASS_COUNT scores.
                val output = arrayOf(FloatArray(YAMNET_CLASS_COUNT))
                interpreter.run(modelInput, output)
                output[0]
            }
        }
    }

    /**
     * Column-wise mean across rows; entries past a shorter row's length get nothing from that row
     * but are still divided by the full row count.
     */
    private fun averageRows(rows: Array<FloatArray>, cols: Int): FloatArray {
        val output = FloatArray(cols)
        if (rows.isEmpty()) return output
        for (row in rows) {
            val size = minOf(cols, row.size)
            for (index in 0 until size) {
                output[index] += row[index]
            }
        }
        for (index in 0 until cols) {
            output[index] /= rows.size.toFloat()
        }
        return output
    }

    private data class YamnetCandidate(
        val index: Int,
        val score: Double,
        val maxScore: Double,
        val meanScore: Double,
        val label: YamnetLabel?
    )

    /**
     * Time-domain measures used to boost category scores and adjust reliability.
     */
    private data class AcousticFeatures(
        val durationSeconds: Double,
        val zeroCrossingRate: Double,
        val transientRatio: Double,
        val envelopePeriodicity: Double
    ) {
        companion object {
            fun from(waveform: FloatArray, sampleRate: Int): AcousticFeatures {
                if (waveform.isEmpty() || sampleRate <= 0) {
                    return AcousticFeatures(0.0, 0.0, 0.0, 0.0)
                }
                var sumSquares = 0.0
                var peak = 0.0
                var crossings = 0
                var previous = waveform[0]
                for (value in waveform) {
                    val sample = value.toDouble()
                    sumSquares += sample * sample
                    peak = maxOf(peak, kotlin.math.abs(sample))
                    // Zero counts as positive, so only a flip between negative and non-negative
                    // counts; the first sample is compared with itself and never counts.
                    if ((value >= 0f) != (previous >= 0f)) {
                        crossings++
                    }
                    previous = value
                }
                // The RMS floor of 1e-7 keeps silent input from dividing by zero in the
                // peak-to-RMS ratio.
                val rms = sqrt(sumSquares / waveform.size).coerceAtLeast(1e-7)
                val envelope = rmsEnvelope(waveform, sampleRate)
                // The transient ratio is peak over RMS, capped at 30; a steady sine gives about
                // 1.41, while a short click in silence gives a much larger value.
                return AcousticFeatures(
                    durationSeconds = waveform.size.toDouble() / sampleRate.toDouble(),
                    zeroCrossingRate = crossings.toDouble() / waveform.size.toDouble(),
                    transientRatio = (peak / rms).coerceIn(0.0, 30.0),
                    envelopePeriodicity = periodicity(envelope)
                )
            }

            // RMS per 100 ms frame
            private fun rmsEnvelope(waveform: FloatArray, sampleRate: Int): DoubleArray {
                // At 16 kHz each frame is 1600 samples; the count rounds up, so 1.05 s of audio
                // gives 11 frames, the last one shorter.
                val frameSize = (sampleRate / 10).coerceAtLeast(1)
                val count = (waveform.size + frameSize - 1) / frameSize
                val output = DoubleArray(count)
                var outputIndex = 0
                var offset = 0
                while (offset < waveform.size) {
                    var sumSquares = 0.0
                    val end = minOf(offset + frameSize, waveform.size)
                    for (index in offset until end) {
                        val sample = waveform[index].toDouble()
                        sumSquares += sample * sample
                    }
                    // Divides by the real length of a partial last frame, not the full frame size.
                    val rms = sqrt(sumSquares / (end - offset).coerceAtLeast(1))
                    output[outputIndex++] = rms
                    offset = end
                }
                return output
            }

            // Highest normalized autocorrelation over lags 3..20 frames
            private fun periodicity(values: DoubleArray): Double {
                // Fewer than eight frames, which is under 0.8 s at 16 kHz, yields 0.
                if (values.size < 8) return 0.0
                var mean = 0.0
                for (value in values) mean += value
                mean /= values.size
                var variance = 0.0
                for (value in values) {
                    val centered = value - mean
                    variance += centered * centered
                }
                // Each lag's covariance is divided by the full variance sum rather than the
                // overlap length, so longer lags are scaled down; the floor avoids dividing by
                // zero on a flat envelope.
                val denominator = variance.coerceAtLeast(1e-9)
                var best = 0.0
                // Example: 8 frames give lags 3 and 4, while 50 frames give lags 3 through 20.
                val maxLag = minOf(20, values.size / 2)
                for (lag in 3..maxLag) {
                    var covariance = 0.0
                    for (index in lag until values.size) {
                        covariance += (values[index] - mean) * (values[index - lag] - mean)
                    }
                    best = maxOf(best, covariance / denominator)
                }
                return best.coerceIn(0.0, 1.0)
            }
        }
    }

    /**
     * Carries the decided category, its score and the candidate that produced it, which feeds the
     * note's index and label fields.
     */
    private data class CategoryDecision(
        val category: SleepSoundCategory,
        val score: Double,
        val source: YamnetCandidate?
    )

    /**
     * Holds the input length, whether the input is batched, and the raw output shape, all read
     * from the interpreter's first input and output tensors.
     */
    private data class ModelLayout(
        val inputSize: Int,
        val batchedInput: Boolean,
        val outputShape: IntArray
    ) {
        companion object {
            fun from(interpreter: Interpreter): ModelLayout {
                val inputTensor = interpreter.getInputTensor(0)
                val shape = inputTensor.shape()
                // The input length is the last dimension above 1, so [1, 15600] and [15600] both
                // give 15600; a shape with no such dimension falls back to YAMNET_INPUT_SAMPLES.
                val inputSize = shape.lastOrNull { it > 1 } ?: YAMNET_INPUT_SAMPLES
                val batched = shape.size == 2
                val outputShape = interpreter.getOutputTensor(0).shape()
                return ModelLayout(
                    inputSize = inputSize,
                    batchedInput = batched,
                    outputShape = outputShape
                )
            }
        }
    }

    private data class YamnetAggregateResult(
        val candidates: List<YamnetCandidate>
    )

    /**
     * Closes under the lock so the interpreter cannot be released mid-inference; the next classify
     * rebuilds it lazily.
     */
    override fun close() {
        synchronized(lock) {
            interpreterOrNull?.close()
            interpreterOrNull = null
            modelLayoutOrNull = null
        }
    }

    companion object {
        /**
         * Per-category score arrays are indexed by enum ordinal and sized from this list.
         */
        private val SOUND_CATEGORIES = SleepSoundCategory.values()
        private val SOUND_CATEGORY_COUNT = SOUND_CATEGORIES.size
        private const val YAMNET_SAMPLE_RATE = 16000
        private const val MODEL_ASSET_NAME =
            "lite-model_yamnet_classification_tflite_1.tflite"
        private const val MODEL_ASSET_SIZE_BYTES = 4_126_810L
        private const val MODEL_CACHE_DIR = "ml_models"
        /**
         * The expected size is part of the cache file name, so a different expected size reads and
         * writes a different cached file.
         */
        private const val MODEL_CACHE_FILE_NAME =
            "yamnet_${MODEL_ASSET_SIZE_BYTES}.tflite"
        private const val MODEL_COPY_BUFFER_BYTES = 64 * 1024
        private const val YAMNET_INPUT_SAMPLES = 15600
        private const val YAMNET_CLASS_COUNT = 521
        private const val TOP_K = 10
        /**
         * Caps model runs per clip, the tail window included.
         */
        private const val MAX_WINDOWS_PER_EVENT = 8
        private const val MIN_PERSIST_RELIABILITY = 48
        private const val PCM_NORMALIZE_SCALE = 1.0f / 32768.0f
    }
}
