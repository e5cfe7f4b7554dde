/*
 * Works out where sleep actually happened within one recorded session. It first fixes the record
 * bounds from the user, monitor or session timestamps. It then scans the classified epochs in
 * order for a sustained sleep onset. Only when an onset is found does it search the tail for a
 * clear final wake, because that search keeps only epochs ending after the onset. The result
 * clamps both sleep times into the record bounds and blends mean epoch confidence with a fixed
 * onset score.
 */
package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import javax.inject.Inject

class SleepWindowEstimator @Inject constructor() {

    fun estimate(
        session: SleepSessionEntity,
        epochs: List<SleepEpoch>,
        nowMillis: Long
    ): SleepWindow {
        // The start prefers a positive user time, then the monitor start, then the session start.
        val recordStartMillis = session.userStartTimeMillis
            ?.takeIf { it > 0L }
            ?: session.monitorStartTimeMillis
            ?: session.startTimeMillis
        // An open session falls back to nowMillis, and the coercion keeps the end from ever
        // falling before the start.
        val recordEndMillis = (session.userEndTimeMillis ?: session.endTimeMillis ?: nowMillis)
            .coerceAtLeast(recordStartMillis)

        // The divisor is at least 1, so an empty epoch list gives a mean of 0 rather than NaN.
        val meanConfidence = epochs.fold(0.0) { acc, epoch -> acc + epoch.confidence }
            .toFloat() / epochs.size.coerceAtLeast(1)

        val sustainedSleepStart = findSustainedSleepStart(epochs)
        val predictedSleepStartMillis = sustainedSleepStart ?: recordStartMillis
        val predictedSleepEndMillis = if (sustainedSleepStart != null) {
            findFinalSleepEnd(
                epochs = epochs,
                sleepStartMillis = predictedSleepStartMillis,
                recordEndMillis = recordEndMillis
            )
        } else {
            recordEndMillis
        }
        val startConfidence = when {
            sustainedSleepStart == null -> 0.0f
            // An onset that lands exactly on the record start scores lower than one found later in
            // the record.
            predictedSleepStartMillis == recordStartMillis -> 0.55f
            else -> 0.85f
        }

        // For example, a mean of 0.8 with an onset score of 0.85 gives 0.8 * 0.75 + 0.85 * 0.25 =
        // 0.8125. The sleep end's lower bound is the onset capped at the record end, so the
        // coerceIn range is never inverted.
        return SleepWindow(
            recordStartMillis = recordStartMillis,
            recordEndMillis = recordEndMillis,
            sleepStartMillis = predictedSleepStartMillis.coerceIn(recordStartMillis, recordEndMillis),
            sleepEndMillis = predictedSleepEndMillis.coerceIn(
                predictedSleepStartMillis.coerceAtMost(recordEndMillis),
                recordEndMillis
            ),
            confidence = (meanConfidence * 0.75f + startConfidence * 0.25f).coerceIn(0.0f, 1.0f),
            sleepOnsetDetected = sustainedSleepStart != null
        )
    }

    /**
     * Returns the first epoch start of a run that reaches 5 min of sleep-like time, including 2
     * min with a fresh motion signal and 1 min with fresh motion while on the bed in a good
     * position. Non-sleep epochs without strong wake evidence are tolerated inside the run only up
     * to 2 min in a row or 3 min in total.
     */
    private fun findSustainedSleepStart(epochs: List<SleepEpoch>): Long? {
        var candidateStartMillis: Long? = null
        var candidateSleepMillis = 0L
        var postCandidateNonSleepMillis = 0L
        // Non-sleep time since the candidate began; not cleared by later sleep epochs.
        var candidateTotalNonSleepMillis = 0L
        var candidateFreshMotionMillis = 0L
        var candidateGoodPlacementMillis = 0L

        fun clearCandidate() {
            candidateStartMillis = null
            candidateSleepMillis = 0L
            postCandidateNonSleepMillis = 0L
            candidateTotalNonSleepMillis = 0L
            candidateFreshMotionMillis = 0L
            candidateGoodPlacementMillis = 0L
        }

        for (epoch in epochs) {
            if (epoch.stage.isSleepLike()) {
                if (candidateStartMillis == null) {
                    candidateStartMillis = epoch.startMillis
                }
                val epochMillis = epoch.durationMillis()
                candidateSleepMillis += epochMillis
                if (epoch.hasFreshMotionSignal) {
                    candidateFreshMotionMillis += epochMillis
                }
                if (
                    epoch.hasFreshMotionSignal &&
                    epoch.phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED
                ) {
                    candidateGoodPlacementMillis += epochMillis
                }
                // A sleep-like epoch resets only the consecutive gap, so the total gap keeps
                // building.
                postCandidateNonSleepMillis = 0L
            } else if (candidateStartMillis != null && !epoch.hasStrongWakeEvidence()) {
                val epochMillis = epoch.durationMillis()
                postCandidateNonSleepMillis += epochMillis
                candidateTotalNonSleepMillis += epochMillis
                // For example, a 90 s gap, then sleep, then another 90 s gap leaves 90 s
                // consecutive and 180 s total. That keeps the candidate, because 180 s is not over
                // the limit, but any further gap clears it.
                if (
                    postCandidateNonSleepMillis > 2 * 60_000L ||
                    candidateTotalNonSleepMillis > 3 * 60_000L
                ) {
                    clearCandidate()
                }
            } else {
                // Strong wake evidence always ends the run, and so does non-sleep when no
                // candidate is open.
                clearCandidate()
            }

            if (
                candidateStartMillis != null &&
                candidateSleepMillis >= 5 * 60_000L &&
                candidateFreshMotionMillis >= 2 * 60_000L &&
                candidateGoodPlacementMillis >= 60_000L
            ) {
                return candidateStartMillis
            }
        }

        return null
    }

    /**
     * Ends sleep at the last sleep-like epoch only if what follows holds at least 3 min of AWAKE
     * and no stage other than AWAKE or UNKNOWN. Otherwise the record end is used.
     */
    private fun findFinalSleepEnd(
        epochs: List<SleepEpoch>,
        sleepStartMillis: Long,
        recordEndMillis: Long
    ): Long {
        val relevantEpochs = epochs.filter { it.endMillis > sleepStartMillis }
        val lastSleepIndex = relevantEpochs.indexOfLast { it.stage.isSleepLike() }
        if (lastSleepIndex < 0) return recordEndMillis

        val suffix = relevantEpochs.drop(lastSleepIndex + 1)
        val awakeSuffixMillis = suffix
            .filter { it.stage == EpochStage.AWAKE }
            .sumOf { it.durationMillis() }
        val nonAwakeSuffixMillis = suffix
            .filter { it.stage != EpochStage.AWAKE && it.stage != EpochStage.UNKNOWN }
            .sumOf { it.durationMillis() }

        return if (awakeSuffixMillis >= 3 * 60_000L && nonAwakeSuffixMillis == 0L) {
            relevantEpochs[lastSleepIndex].endMillis
        } else {
            recordEndMillis
        }
    }
}
