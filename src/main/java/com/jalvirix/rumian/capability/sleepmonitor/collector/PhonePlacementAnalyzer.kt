/*
 * Classifies where the phone rests from a rolling window of the last 36 motion levels, each
 * clamped to 0..100. A ring buffer, a per-level histogram and a running sum are updated together
 * on every append, so the window statistics come from scanning 101 buckets instead of re-sorting
 * samples. update appends a level, classifies the raw window, then applies hysteresis: six net
 * GOOD_ON_BED results confirm bed coupling, which then overrides every raw result except
 * IN_HAND_OR_MOVING, and that result clears it. currentQuality re-resolves without appending,
 * while invalidateBedCoupling and reset both clear the history and the confirmation.
 */
package com.jalvirix.rumian.capability.sleepmonitor.collector

import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

@Singleton
class PhonePlacementAnalyzer @Inject constructor() {

    /**
     * Ring buffer of samples; once full, writeIndex points at the oldest entry, which the next
     * append overwrites.
     */
    private val recentMotion = IntArray(MAX_HISTORY)
    /**
     * Bucket count per motion level, indexed directly by level because MIN_MOTION_LEVEL is 0.
     */
    private val histogram = IntArray(MOTION_LEVEL_COUNT)
    private var historySize = 0
    private var writeIndex = 0
    private var motionSum = 0
    private var consecutiveBedEvidenceWindows = 0
    private var bedCouplingConfirmed = false

    @Synchronized
    fun update(level: Int): PhonePlacementQuality {
        // Clamping keeps histogram indexing in bounds: -5 becomes 0 and 150 becomes 100.
        val normalized = level.coerceIn(MIN_MOTION_LEVEL, MAX_MOTION_LEVEL)
        append(normalized)
        val rawQuality = classifyRawQuality()
        when (rawQuality) {
            PhonePlacementQuality.GOOD_ON_BED -> {
                consecutiveBedEvidenceWindows += 1
                // Before confirmation, table or unknown results decrement the counter, so bed,
                // bed, table leaves it at 1 rather than 2.
                if (consecutiveBedEvidenceWindows >= BED_CONFIRM_WINDOWS) {
                    bedCouplingConfirmed = true
                }
            }
            PhonePlacementQuality.IN_HAND_OR_MOVING -> {
                consecutiveBedEvidenceWindows = 0
                bedCouplingConfirmed = false
            }
            PhonePlacementQuality.POSSIBLY_ON_TABLE,
            PhonePlacementQuality.UNKNOWN -> {
                // Once confirmed, table and unknown windows no longer erode the counter; only
                // handling or an explicit invalidation clears it.
                if (!bedCouplingConfirmed) {
                    consecutiveBedEvidenceWindows =
                        (consecutiveBedEvidenceWindows - 1).coerceAtLeast(0)
                }
            }
        }
        return resolveQuality(rawQuality)
    }

    @Synchronized
    fun currentQuality(): PhonePlacementQuality = resolveQuality(classifyRawQuality())

    @Synchronized
    fun invalidateBedCoupling() {
        bedCouplingConfirmed = false
        consecutiveBedEvidenceWindows = 0
        clearHistory()
    }

    @Synchronized
    fun reset() {
        clearHistory()
        consecutiveBedEvidenceWindows = 0
        bedCouplingConfirmed = false
    }

    private fun append(motionLevel: Int) {
        // The slot about to be overwritten holds the oldest sample, so its bucket and sum
        // contribution are removed first.
        if (historySize == MAX_HISTORY) {
            val removed = recentMotion[writeIndex]
            histogram[removed] -= 1
            motionSum -= removed
        } else {
            historySize += 1
        }

        recentMotion[writeIndex] = motionLevel
        histogram[motionLevel] += 1
        motionSum += motionLevel
        writeIndex = (writeIndex + 1) % MAX_HISTORY
    }

    private fun clearHistory() {
        recentMotion.fill(0)
        histogram.fill(0)
        historySize = 0
        writeIndex = 0
        motionSum = 0
    }

    private fun resolveQuality(rawQuality: PhonePlacementQuality): PhonePlacementQuality =
        when {
            // Handling wins even over a confirmed bed coupling, so a lifted phone is reported at
            // once.
            rawQuality == PhonePlacementQuality.IN_HAND_OR_MOVING -> rawQuality
            bedCouplingConfirmed -> PhonePlacementQuality.GOOD_ON_BED
            else -> rawQuality
        }

    private fun classifyRawQuality(): PhonePlacementQuality {
        // With under 8 samples the window is UNKNOWN, so from empty the earliest confirmation
        // comes on the 13th update (samples 8 through 13 give six bed results).
        if (historySize < MIN_HISTORY) return PhonePlacementQuality.UNKNOWN

        val average = motionSum.toDouble() / historySize
        val maxMotion = maxMotionLevel()
        val medianMotion = medianMotionLevel()
        val bodyMovementCount = countAtLeast(MICRO_MOVEMENT_LEVEL)
        val handlingCount = countAtLeast(HIGH_MOTION_LEVEL)
        val stillWindows = countAtMost(TABLE_STILL_LEVEL)
        val mad = meanAbsoluteDeviation(average)
        val stillRatio = stillWindows.toFloat() / historySize.toFloat()
        // Needs at least two samples at level 8 or above but not all of them, so a window that
        // never settles does not count.
        val hasRepeatedBodyMovement = bodyMovementCount >= 2 && bodyMovementCount < historySize
        val hasElevatedPeak = maxMotion >= BED_MICRO_MOVEMENT_PEAK
        val hasVariation = mad >= BED_MIN_VARIABILITY
        val isHandled = handlingCount >= 2 || maxMotion >= IN_HAND_PEAK_LEVEL

        return when {
            // Order matters: handling is checked before table and bed, so one peak of 88 or two
            // samples of 70 or more outrank every other pattern.
            isHandled -> PhonePlacementQuality.IN_HAND_OR_MOVING
            // A table window has its peak at 8 or below and a mean absolute deviation no greater
            // than 1.15.
            stillRatio >= 0.94f && maxMotion <= TABLE_STILL_LEVEL &&
                mad <= TABLE_MAX_VARIABILITY -> PhonePlacementQuality.POSSIBLY_ON_TABLE
            // For example, median 10, average 12 and peak 40 qualify as bed, since the peak of at
            // least 16 supplies the required sign of body movement.
            medianMotion in BED_MEDIAN_RANGE &&
                average in BED_AVERAGE_RANGE &&
                maxMotion <= BED_MAX_LEVEL &&
                (hasElevatedPeak || hasVariation || hasRepeatedBodyMovement) ->
                PhonePlacementQuality.GOOD_ON_BED
            else -> PhonePlacementQuality.UNKNOWN
        }
    }

    private fun maxMotionLevel(): Int {
        // Scans from the top bucket down, so the first non-empty bucket is the window maximum.
        for (level in MAX_MOTION_LEVEL downTo MIN_MOTION_LEVEL) {
            if (histogram[level] > 0) return level
        }
        return MIN_MOTION_LEVEL
    }

    private fun medianMotionLevel(): Int {
        // Returns the first level where the cumulative count exceeds size / 2; for 8 samples,
        // middle is 4 and the result is the 5th smallest value, the upper median.
        val middle = historySize / 2
        var seen = 0
        for (level in MIN_MOTION_LEVEL..MAX_MOTION_LEVEL) {
            seen += histogram[level]
            if (seen > middle) return level
        }
        return MIN_MOTION_LEVEL
    }

    private fun countAtLeast(level: Int): Int {
        var count = 0
        for (motionLevel in level.coerceAtLeast(MIN_MOTION_LEVEL)..MAX_MOTION_LEVEL) {
            count += histogram[motionLevel]
        }
        return count
    }

    private fun countAtMost(level: Int): Int {
        var count = 0
        for (motionLevel in MIN_MOTION_LEVEL..level.coerceAtMost(MAX_MOTION_LEVEL)) {
            count += histogram[motionLevel]
        }
        return count
    }

    /**
     * Each bucket contributes its distance from the average times its count, giving the same
     * result as summing per sample.
     */
    private fun meanAbsoluteDeviation(average: Double): Double {
        var deviationSum = 0.0
        for (level in MIN_MOTION_LEVEL..MAX_MOTION_LEVEL) {
            val count = histogram[level]
            if (count != 0) {
                deviationSum += abs(level - average) * count
            }
        }
        return deviationSum / historySize
    }

    companion object {
        private const val MAX_HISTORY = 36
        private const val MIN_HISTORY = 8
        private const val MIN_MOTION_LEVEL = 0
        private const val MAX_MOTION_LEVEL = 100
        private const val MOTION_LEVEL_COUNT = MAX_MOTION_LEVEL - MIN_MOTION_LEVEL + 1
        private const val BED_CONFIRM_WINDOWS = 6
        private const val MICRO_MOVEMENT_LEVEL = 8
        private const val HIGH_MOTION_LEVEL = 70
        private const val IN_HAND_PEAK_LEVEL = 88
        private const val TABLE_MAX_LEVEL = 8
        private const val TABLE_STILL_LEVEL = 8
        private const val TABLE_MAX_VARIABILITY = 1.15
        private val BED_MEDIAN_RANGE = 4..20
        private val BED_AVERAGE_RANGE = 4.0..28.0
        private const val BED_MAX_LEVEL = 78
        private const val BED_MICRO_MOVEMENT_PEAK = 16
        private const val BED_MIN_VARIABILITY = 1.25
    }
}
