/*
 * Assigns a sleep stage and confidence to each epoch, first one at a time from phone use, fresh
 * motion and noise readings, sound events and the raw stage, then across the night in three fixed
 * smoothing passes. Each pass reads the previous pass's output, so order matters: spike removal
 * leaves alone the inferred sleep that gap filling creates, and run collapsing sees the already
 * smoothed stages. Explicit gaps block all three rewrites.
 */
package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import javax.inject.Inject

class SleepEpochClassifier @Inject constructor() {

    /**
     * Runs only the per-epoch step; smoothing needs neighbours, so a single epoch is never
     * smoothed.
     */
    fun classify(epoch: SleepEpoch): SleepEpoch = classifyRaw(epoch)

    fun classifyAll(epochs: List<SleepEpoch>): List<SleepEpoch> {
        // An empty input yields an empty list without running any pass.
        if (epochs.isEmpty()) return emptyList()

        return epochs.map(::classifyRaw)
            .let(::fillShortUnknownGaps)
            .let(::removeIsolatedSpikes)
            .let(::collapseShortRuns)
    }

    /**
     * The order of the when branches sets priority: awake tests win over restless tests, and
     * stable needs every listed condition, so any epoch matching none becomes UNKNOWN. Stage
     * thresholds use the raw sourceConfidence, while the stored confidence comes from
     * confidenceOf. For example, fresh motion of 40 gives RESTLESS even when the raw stage says
     * STABLE.
     */
    private fun classifyRaw(epoch: SleepEpoch): SleepEpoch {
        val sourceConfidence = epoch.confidenceOf()
        val rawSleepStage = epoch.rawStage.normalizedStage()
        val lowConfidenceRawStage = epoch.rawNote.isLowConfidenceNote()
        val motion = epoch.motionLevel
        val noise = epoch.noiseDb

        val stage = when {
            epoch.phoneUsed -> EpochStage.AWAKE
            epoch.hasFreshMotionSignal && (motion ?: 0) >= 82 -> EpochStage.AWAKE
            rawSleepStage == EpochStage.AWAKE && epoch.sourceConfidence >= 0.45f -> EpochStage.AWAKE

            epoch.hasFreshMotionSignal && (motion ?: 0) >= 30 -> EpochStage.RESTLESS
            epoch.hasFreshNoiseSignal && (noise ?: 0) >= 52 -> EpochStage.RESTLESS
            epoch.hasSoundEvent -> EpochStage.RESTLESS
            rawSleepStage == EpochStage.RESTLESS && epoch.sourceConfidence >= 0.45f -> EpochStage.RESTLESS

            // Missing motion counts as Int.MAX_VALUE here, so it fails the stable limit, while the
            // awake and restless tests treat it as 0 and do not fire.
            rawSleepStage == EpochStage.STABLE &&
                !lowConfidenceRawStage &&
                epoch.sourceConfidence >= 0.60f &&
                epoch.hasFreshMotionSignal &&
                epoch.phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED &&
                (motion ?: Int.MAX_VALUE) <= 24 -> EpochStage.STABLE
            else -> EpochStage.UNKNOWN
        }

        // Awake from phone use or motion of at least 82 gets a floor of 0.82, so a score of 0.5
        // becomes 0.82. Classification never yields INFERRED_SLEEP, but the branch keeps the when
        // exhaustive.
        val confidence = when (stage) {
            EpochStage.AWAKE -> if (epoch.phoneUsed || (motion ?: 0) >= 82) {
                sourceConfidence.coerceAtLeast(0.82f)
            } else {
                sourceConfidence
            }
            EpochStage.RESTLESS -> if (epoch.hasSoundEvent) sourceConfidence.coerceAtLeast(0.62f) else sourceConfidence
            EpochStage.STABLE -> sourceConfidence.coerceAtMost(0.88f)
            EpochStage.INFERRED_SLEEP -> sourceConfidence.coerceAtMost(0.44f)
            EpochStage.UNKNOWN -> sourceConfidence.coerceAtMost(0.34f)
        }

        return epoch.copy(
            stage = stage,
            confidence = confidence.coerceIn(0f, 1f)
        )
    }

    /**
     * Weights the raw confidence by 0.52, adds fixed bonuses per signal, then scales for age and
     * weak evidence. Example: sourceConfidence 0.8 gives 0.416, fresh motion adds 0.22 and good
     * placement 0.10 for 0.736, and an age of 60 s scales it by 0.92 to about 0.677.
     */
    private fun SleepEpoch.confidenceOf(): Float {
        var score = sourceConfidence.coerceIn(0f, 1f) * 0.52f
        if (phoneUsed) score += 0.35f
        if (hasFreshMotionSignal) score += 0.22f
        if (hasFreshNoiseSignal) score += 0.08f
        if (phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED) score += 0.10f
        if (hasSoundEvent) score += 0.10f

        // Older source samples weigh less
        score *= when (sourceAgeMillis ?: 0L) {
            in 0L..45_000L -> 1.0f
            in 45_001L..90_000L -> 0.92f
            in 90_001L..180_000L -> 0.76f
            else -> 0.58f
        }
        if (rawNote.isLowConfidenceNote()) score *= 0.58f
        // An epoch with no fresh motion, no fresh noise and no phone use keeps only 55% of its
        // score.
        if (!hasFreshMotionSignal && !hasFreshNoiseSignal && !phoneUsed) score *= 0.55f

        return score.coerceIn(0f, 1f)
    }

    /**
     * Scans maximal UNKNOWN runs. A run of at most two minutes in total, with no explicit gap or
     * strong wake evidence and sleep-like stages on both sides, becomes INFERRED_SLEEP. Its
     * confidence is the lowest of the two neighbours' and 0.44. The index is already past the run,
     * so each run is examined once.
     */
    private fun fillShortUnknownGaps(epochs: List<SleepEpoch>): List<SleepEpoch> {
        val output = epochs.toMutableList()
        var index = 0
        while (index < output.size) {
            if (output[index].stage != EpochStage.UNKNOWN) {
                index += 1
                continue
            }
            val start = index
            while (index < output.size && output[index].stage == EpochStage.UNKNOWN) index += 1
            val end = index
            val durationMillis = output.subList(start, end).sumOf { it.durationMillis() }
            val left = output.getOrNull(start - 1)
            val right = output.getOrNull(end)
            val hasStrongWakeEvidence = output.subList(start, end).any { epoch ->
                epoch.isExplicitGap || epoch.hasStrongWakeEvidence()
            }

            if (durationMillis <= 120_000L &&
                !hasStrongWakeEvidence &&
                left?.stage.isSleepLike() &&
                right?.stage.isSleepLike()
            ) {
                val confidence = minOf(left!!.confidence, right!!.confidence, 0.44f)
                for (inner in start until end) {
                    output[inner] = output[inner].copy(
                        stage = EpochStage.INFERRED_SLEEP,
                        confidence = confidence
                    )
                }
            }
        }
        return output
    }

    /**
     * Reads windows from the unchanged input and writes to a copy, so one replacement never feeds
     * the next window. STABLE, RESTLESS, STABLE turns the middle epoch STABLE, with a confidence
     * no higher than either neighbour's or its own plus 0.08. Lists shorter than three are
     * returned as is.
     */
    private fun removeIsolatedSpikes(epochs: List<SleepEpoch>): List<SleepEpoch> {
        if (epochs.size < 3) return epochs
        val output = epochs.toMutableList()
        for (index in 1 until epochs.lastIndex) {
            val left = epochs[index - 1]
            val middle = epochs[index]
            val right = epochs[index + 1]

            if (left.stage == right.stage &&
                left.stage != EpochStage.UNKNOWN &&
                !middle.isExplicitGap &&
                middle.stage != EpochStage.INFERRED_SLEEP &&
                middle.stage != left.stage &&
                !middle.hasStrongWakeEvidence()
            ) {
                output[index] = middle.copy(
                    stage = left.stage,
                    confidence = minOf(left.confidence, right.confidence, middle.confidence + 0.08f)
                )
            }
        }
        return output
    }

    /**
     * Neighbour stages are read from output, so a run to the left may already have been rewritten.
     * Replaced epochs get 88% of their confidence, floored at 0.35: 0.9 becomes 0.792, while 0.3
     * is raised to 0.35.
     */
    private fun collapseShortRuns(epochs: List<SleepEpoch>): List<SleepEpoch> {
        val output = epochs.toMutableList()
        var index = 0
        while (index < output.size) {
            val stage = output[index].stage
            val start = index
            while (index < output.size && output[index].stage == stage) index += 1
            val end = index
            val durationMillis = output.subList(start, end).sumOf { it.durationMillis() }
            val left = output.getOrNull(start - 1)?.stage
            val right = output.getOrNull(end)?.stage
            val hasExplicitGap = output.subList(start, end).any { it.isExplicitGap }
            val hasStrongWakeEvidence = output.subList(start, end).any { it.hasStrongWakeEvidence() }

            val replacement = when {
                hasExplicitGap -> null
                // A single awake run under a minute between sleep-like stages becomes RESTLESS
                // unless it has strong wake evidence.
                stage == EpochStage.AWAKE &&
                    durationMillis < 60_000L &&
                    !hasStrongWakeEvidence &&
                    left.isSleepLike() &&
                    right.isSleepLike() -> EpochStage.RESTLESS
                // A stable run under two minutes next to a restless stage becomes RESTLESS; wake
                // evidence is not checked here.
                stage == EpochStage.STABLE &&
                    durationMillis < 120_000L &&
                    (left == EpochStage.RESTLESS || right == EpochStage.RESTLESS) -> EpochStage.RESTLESS
                else -> null
            }

            if (replacement != null) {
                for (inner in start until end) {
                    output[inner] = output[inner].copy(
                        stage = replacement,
                        confidence = (output[inner].confidence * 0.88f).coerceAtLeast(0.35f)
                    )
                }
            }
        }
        return output
    }
}
