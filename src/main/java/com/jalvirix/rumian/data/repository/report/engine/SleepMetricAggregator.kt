/*
 * Turns one recorded sleep session into a single SleepMetrics summary, computed from its
 * classified epochs and stored audio events. aggregate first keeps the epochs that lie wholly
 * inside the record window, plus the subset from sleep onset on, and sums their durations per
 * stage. Those sums become whole stage minutes that fill the record duration, and efficiency is
 * derived from them. Event counts come from runs of consecutive matching epochs, and wake-ups come
 * from a separate stage walk. The private helpers share no state, so aggregate is the only entry
 * point and its steps can run in any order that respects their data dependencies.
 */
package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import javax.inject.Inject
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Keeps no fields, so one instance can be shared and called repeatedly.
 */
class SleepMetricAggregator @Inject constructor() {

    fun aggregate(
        session: SleepSessionEntity,
        epochs: List<SleepEpoch>,
        audioEvents: List<SleepAudioEventEntity>,
        window: SleepWindow
    ): SleepMetrics {
        val recordDuration = minutesBetween(window.recordStartMillis, window.recordEndMillis)

        // An epoch that only partly overlaps the record window is dropped, so its time counts
        // toward no ratio or stage.
        val analysisEpochs = epochs
            .filter { it.startMillis >= window.recordStartMillis && it.endMillis <= window.recordEndMillis }

        // With no detected onset, this list stays empty. Stable, restless and inferred-sleep time
        // then stay zero, and no wake-up can be counted.
        val sleepWindowEpochs = if (window.sleepOnsetDetected) {
            analysisEpochs.filter {
                it.startMillis >= window.sleepStartMillis && it.endMillis <= window.recordEndMillis
            }
        } else {
            emptyList()
        }

        // Flooring at 1 ms keeps the three ratios below from dividing by zero; with no epochs they
        // come out as 0.
        val recordedAnalysisDuration = analysisEpochs.sumOf { it.durationMillis() }.coerceAtLeast(1L)

        // Unclassified or low-confidence epochs are left out of the event counts.
        val confidentEpochs = analysisEpochs.filter {
            it.stage != EpochStage.UNKNOWN &&
                    it.confidence >= 0.25f
        }

        val confidentSleepWindowEpochs = sleepWindowEpochs.filter {
            it.stage != EpochStage.UNKNOWN &&
                    it.confidence >= 0.25f
        }

        val rawUsableMs = analysisEpochs
            .filter { hasUsableRawSignal(it) }
            .sumOf { it.durationMillis() }

        val realNoiseMs = analysisEpochs
            .filter { it.hasFreshNoiseSignal }
            .sumOf { it.durationMillis() }

        // Motion time counts only while the phone sits well on the bed, so realMotionRatio can be
        // lower than the share of epochs with fresh motion.
        val realMotionMs = analysisEpochs
            .filter { it.hasFreshMotionSignal && it.phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED }
            .sumOf { it.durationMillis() }

        val rawCoverageRatio = rawUsableMs.toFloat() / recordedAnalysisDuration
        val realNoiseRatio = realNoiseMs.toFloat() / recordedAnalysisDuration
        val realMotionRatio = realMotionMs.toFloat() / recordedAnalysisDuration

        val rawUsableMinutes =
            (rawUsableMs / 60_000.0).roundToInt()

        val realMotionMinutes =
            (realMotionMs / 60_000.0).roundToInt()

        // Measured over all analysis epochs, before and after sleep onset, not only the sleep
        // window.
        val maxMissingSignalGapMinutes = longestMissingSignalGapMinutes(analysisEpochs)

        val stableMs = sleepWindowEpochs
            .filter { it.stage == EpochStage.STABLE }
            .sumOf { it.durationMillis() }

        val restlessMs = sleepWindowEpochs
            .filter { it.stage == EpochStage.RESTLESS }
            .sumOf { it.durationMillis() }

        val inferredSleepMs = sleepWindowEpochs
            .filter { it.stage == EpochStage.INFERRED_SLEEP }
            .sumOf { it.durationMillis() }

        val awakeFromOnsetMs = sleepWindowEpochs
            .filter { it.stage == EpochStage.AWAKE }
            .sumOf { it.durationMillis() }

        // With onset detected, only awake epochs that end by the onset count here, and awake time
        // after onset comes from awakeFromOnsetMs. Without onset, every awake epoch lands here and
        // awakeFromOnsetMs is zero.
        val beforeOnsetAwakeMs = if (window.sleepOnsetDetected) {
            analysisEpochs
                .filter { it.endMillis <= window.sleepStartMillis && it.stage == EpochStage.AWAKE }
                .sumOf { it.durationMillis() }
        } else {
            analysisEpochs
                .filter { it.stage == EpochStage.AWAKE }
                .sumOf { it.durationMillis() }
        }

        val awakeMs = awakeFromOnsetMs + beforeOnsetAwakeMs

        // Measured time that matched none of the four stages, floored at zero.
        val unknownMs = (
                recordedAnalysisDuration - (
                        stableMs +
                                restlessMs +
                                inferredSleepMs +
                                awakeMs
                        )
                ).coerceAtLeast(0L)

        // Ensure the user-facing stage minutes add up to the record duration.
        val adjustedStageMinutes = allocateStageMinutes(
            recordDurationMinutes = recordDuration,
            stableMs = stableMs,
            restlessMs = restlessMs,
            inferredSleepMs = inferredSleepMs,
            awakeMs = awakeMs,
            unknownMs = unknownMs
        )

        val classifiedMinutes = (
                adjustedStageMinutes.stable +
                        adjustedStageMinutes.restless +
                        adjustedStageMinutes.inferredSleep +
                        adjustedStageMinutes.awake
                ).coerceAtLeast(0)

        val calculatedAsleepMinutes = (
                adjustedStageMinutes.stable +
                        adjustedStageMinutes.restless +
                        adjustedStageMinutes.inferredSleep
                ).coerceAtLeast(0)

        // Efficiency is reported as 0 unless at least half of the analysed time had a usable raw
        // signal. For example, 360 asleep minutes over a 480-minute record gives 75.
        val sleepEfficiency = if (recordDuration > 0 && rawCoverageRatio >= 0.50f) {
            ((calculatedAsleepMinutes.toFloat() / recordDuration.toFloat()) * 100f)
                .roundToInt()
                .coerceIn(0, 100)
        } else {
            0
        }

        val phoneUsageCount = countPhoneUsage(confidentEpochs)

        // Each run of consecutive confident epochs with fresh motion at level 30 or more counts
        // once; a missing motion level counts as 0.
        val motionEventCount = countClusters(confidentEpochs) { epoch ->
            epoch.hasFreshMotionSignal &&
                    (epoch.motionLevel ?: 0) >= 30
        }

        val noiseEventCount = countNoiseEvents(
            epochs = confidentEpochs,
            audioEvents = audioEvents,
            window = window
        )

        val averageNoiseDb = averageNoiseDb(confidentEpochs)
        val maxNoiseDb = maxNoiseDb(confidentEpochs)

        val wakeUpCount = countWakeUps(confidentSleepWindowEpochs)

        val timeToSleepMinutes = if (window.sleepOnsetDetected) {
            minutesBetween(window.recordStartMillis, window.sleepStartMillis)
        } else {
            0
        }

        // Arguments are positional, so their order must match the SleepMetrics constructor
        // exactly. The last one flags a nap, either from the mode text or from any recorded nap
        // minutes.
        return SleepMetrics(
            recordDuration,
            classifiedMinutes,
            calculatedAsleepMinutes,
            timeToSleepMinutes,
            adjustedStageMinutes.stable,
            adjustedStageMinutes.restless,
            adjustedStageMinutes.inferredSleep,
            adjustedStageMinutes.awake,
            adjustedStageMinutes.unknown,
            sleepEfficiency,
            phoneUsageCount,
            noiseEventCount,
            averageNoiseDb,
            maxNoiseDb,
            motionEventCount,
            wakeUpCount,
            rawCoverageRatio.coerceIn(0f, 1f),
            realNoiseRatio.coerceIn(0f, 1f),
            realMotionRatio.coerceIn(0f, 1f),
            rawUsableMinutes.coerceAtMost(recordDuration),
            realMotionMinutes.coerceAtMost(recordDuration),
            maxMissingSignalGapMinutes,
            session.mode.equals("NAP", ignoreCase = true) || session.mode.equals("Nap", ignoreCase = true) || session.napMinutes != null
        )
    }

    /**
     * An epoch is usable if any one of motion, noise, phone use or a sound event was seen in it.
     */
    private fun hasUsableRawSignal(epoch: SleepEpoch): Boolean {
        return epoch.hasFreshMotionSignal
                || epoch.hasFreshNoiseSignal
                || epoch.phoneUsed
                || epoch.hasSoundEvent
    }

    /**
     * Walks the epochs in list order and measures the longest unbroken stretch without a usable
     * signal. The result is rounded up, so a 61-second gap reports 2 minutes.
     */
    private fun longestMissingSignalGapMinutes(
        epochs: List<SleepEpoch>
    ): Int {
        var maxMissingMs = 0L
        var currentMissingMs = 0L

        for (epoch in epochs) {
            if (hasUsableRawSignal(epoch)) {
                currentMissingMs = 0L
            } else {
                currentMissingMs += epoch.durationMillis()
                maxMissingMs = maxOf(maxMissingMs, currentMissingMs)
            }
        }

        return ceil(maxMissingMs / 60_000.0).toInt()
    }

    private data class StageMinuteAllocation(
        val stable: Int,
        val restless: Int,
        val inferredSleep: Int,
        val awake: Int,
        val unknown: Int
    )

    /**
     * Floors each stage to whole minutes, then hands out the minutes still short of the record
     * duration. For example, take a 10-minute record with stable 3.5, restless 2.25, awake 1.9 and
     * unknown 1.5 minutes. The floors give 3+2+0+1+1=7, so 3 remain. Ordered by remainder, they go
     * to awake, then stable, then unknown, giving 4,2,0,2,2. When the floors already reach or pass
     * the duration, nothing is added or removed.
     */
    private fun allocateStageMinutes(
        recordDurationMinutes: Int,
        stableMs: Long,
        restlessMs: Long,
        inferredSleepMs: Long,
        awakeMs: Long,
        unknownMs: Long
    ): StageMinuteAllocation {
        val rawValues = listOf(stableMs, restlessMs, inferredSleepMs, awakeMs, unknownMs)

        val minutes = rawValues
            .map { (it / 60_000L).toInt() }
            .toMutableList()

        var remaining = (recordDurationMinutes - minutes.sum()).coerceAtLeast(0)

        // Leftover minutes go to the stages with the largest sub-minute remainders first.
        val remainderOrder = rawValues
            .indices
            .sortedByDescending { rawValues[it] % 60_000L }

        var index = 0
        /**
         * Each stage with a sub-minute remainder receives at most one extra minute; any minutes
         * still left over are not covered by measured time and go to unknown.
         */
        while (remaining > 0 && remainderOrder.isNotEmpty()) {
            // Once the order runs out, or the next stage has no remainder, index 4 (unknown) takes
            // each extra minute.
            val targetIndex = remainderOrder.getOrNull(index)
                ?.takeIf { rawValues[it] % 60_000L > 0L }
                ?: 4
            minutes[targetIndex] = minutes[targetIndex] + 1
            remaining--
            index++
        }

        return StageMinuteAllocation(
            stable = minutes[0],
            restless = minutes[1],
            inferredSleep = minutes[2],
            awake = minutes[3],
            unknown = minutes[4]
        )
    }

    /**
     * Each run of consecutive phone-use epochs counts as one usage.
     */
    private fun countPhoneUsage(epochs: List<SleepEpoch>): Int {
        return countClusters(epochs) { epoch ->
            epoch.phoneUsed
        }
    }

    /**
     * Takes the larger of two counts rather than their sum. One count is runs of fresh-noise
     * epochs at 52 dB or more; the other is stored audio events that overlap the record window.
     */
    private fun countNoiseEvents(
        epochs: List<SleepEpoch>,
        audioEvents: List<SleepAudioEventEntity>,
        window: SleepWindow
    ): Int {
        val timelineEventCount = countClusters(epochs) { epoch ->
            epoch.hasFreshNoiseSignal &&
                    (epoch.noiseDb ?: 0) >= 52
        }

        // The comparisons are strict, so an event that only touches a window edge is not counted.
        val persistedEventCount = audioEvents.count { event ->
            event.startTimeMillis < window.recordEndMillis &&
                    event.endTimeMillis > window.recordStartMillis
        }

        return maxOf(timelineEventCount, persistedEventCount)
    }

    /**
     * Null and zero readings are skipped, and the mean is rounded and clamped to 0..120. For
     * example, 40, 50 and 51 give 47.
     */
    private fun averageNoiseDb(epochs: List<SleepEpoch>): Int {
        val values = epochs
            .filter { it.hasFreshNoiseSignal }
            .mapNotNull { epoch ->
                epoch.noiseDb?.takeIf { it > 0 }
            }

        if (values.isEmpty()) return 0

        return (values.sum().toFloat() / values.size)
            .roundToInt()
            .coerceIn(0, 120)
    }

    /**
     * Applies the same reading filter as the average; 0 means no usable reading.
     */
    private fun maxNoiseDb(epochs: List<SleepEpoch>): Int {
        return epochs
            .filter { it.hasFreshNoiseSignal }
            .mapNotNull { epoch ->
                epoch.noiseDb?.takeIf { it > 0 }
            }
            .maxOrNull()
            ?.coerceIn(0, 120)
            ?: 0
    }

    /**
     * Counts awake runs that interrupt sleep. Each entry i of hasSleepLikeAfter records whether
     * any epoch from i on is sleep-like, built backwards so that each lookup is constant time.
     */
    private fun countWakeUps(epochs: List<SleepEpoch>): Int {
        val hasSleepLikeAfter = BooleanArray(epochs.size + 1)

        for (i in epochs.indices.reversed()) {
            hasSleepLikeAfter[i] =
                hasSleepLikeAfter[i + 1] || epochs[i].stage.isSleepLike()
        }

        var wakeUps = 0
        var hasSeenSleepLike = false
        var index = 0

        // Groups consecutive epochs with the same stage into runs, and leaves index at the first
        // epoch after the run.
        while (index < epochs.size) {
            val stage = epochs[index].stage
            val runStart = index

            while (index < epochs.size && epochs[index].stage == stage) {
                index++
            }

            val run = epochs.subList(runStart, index)

            when (stage) {
                EpochStage.AWAKE -> {
                    val awakeDuration = run.sumOf { it.durationMillis() }
                    val hasPhoneUsage = run.any { it.phoneUsed }
                    val hasHighMotion = run.any {
                        it.hasFreshMotionSignal &&
                                (it.motionLevel ?: 0) >= 82
                    }
                    // Because index now points past the run, this checks only epochs that come
                    // after the awake run.
                    val hasSleepAfterward = hasSleepLikeAfter[index]

                    // A wake-up needs sleep both before and after the run, plus either at least 90
                    // seconds awake, phone use, or motion at level 82 or more. Clearing
                    // hasSeenSleepLike means a second awake run needs new sleep in between. So
                    // STABLE, AWAKE, UNKNOWN, AWAKE, RESTLESS counts only one wake-up.
                    if (
                        hasSeenSleepLike &&
                        hasSleepAfterward &&
                        (
                                awakeDuration >= 90_000L ||
                                        hasPhoneUsage ||
                                        hasHighMotion
                                )
                    ) {
                        wakeUps++
                        hasSeenSleepLike = false
                    }
                }

                EpochStage.STABLE,
                EpochStage.RESTLESS,
                EpochStage.INFERRED_SLEEP -> {
                    hasSeenSleepLike = true
                }

                // Unknown runs neither start nor end a sleep stretch.
                EpochStage.UNKNOWN -> Unit
            }
        }

        return wakeUps
    }

    /**
     * Counts runs of consecutive epochs that match the predicate; for example, matches T,T,F,T
     * give 2.
     */
    private fun countClusters(
        epochs: List<SleepEpoch>,
        predicate: (SleepEpoch) -> Boolean
    ): Int {
        var count = 0
        var inCluster = false

        epochs.forEach { epoch ->
            val matched = predicate(epoch)

            if (matched && !inCluster) {
                count++
                inCluster = true
            } else if (!matched) {
                inCluster = false
            }
        }

        return count
    }
}
