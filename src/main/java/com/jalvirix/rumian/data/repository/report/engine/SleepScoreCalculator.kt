/*
 * Turns one night's SleepMetrics into a single score. A base value from total sleep minutes peaks
 * at 91 for six to nine hours. Small bonuses for the stable share and for efficiency are added.
 * Penalties for the wake share, the unknown share and phone use are then subtracted. The sum is
 * clamped between 50 and a cap set by signal coverage.
 */
package com.jalvirix.rumian.data.repository.report.engine

import javax.inject.Inject

class SleepScoreCalculator @Inject constructor() {
    fun score(metrics: SleepMetrics): Int {
        // Tiers are checked in order, so each one covers from the previous bound upward; past 660
        // minutes the base drops to 79.
        val base = when {
            metrics.sleepMinutes < 30 -> 40
            metrics.sleepMinutes < 60 -> 52
            metrics.sleepMinutes < 120 -> 65
            metrics.sleepMinutes < 240 -> 76
            metrics.sleepMinutes < 360 -> 84
            metrics.sleepMinutes <= 540 -> 91
            metrics.sleepMinutes <= 660 -> 88
            else -> 79
        }

        // Unknown minutes are left out of this total and are measured against the whole record
        // duration instead.
        val stageTotal = (metrics.stableMinutes + metrics.restlessMinutes + metrics.awakeMinutes).coerceAtLeast(1)
        val stableRatio = metrics.stableMinutes.ratio(stageTotal)
        val wakeRatio = metrics.awakeMinutes.ratio(stageTotal)
        val unknownRatio = metrics.unknownMinutes.ratio(metrics.recordDurationMinutes.coerceAtLeast(1))

        val continuityBonus = when {
            stableRatio >= 0.55f -> 5
            stableRatio >= 0.4f -> 3
            stableRatio >= 0.25f -> 1
            else -> 0
        }
        val efficiencyBonus = when {
            metrics.sleepEfficiency >= 90 -> 5
            metrics.sleepEfficiency >= 80 -> 3
            metrics.sleepEfficiency >= 70 -> 1
            else -> 0
        }
        val wakePenalty = when {
            wakeRatio >= 0.25f -> 8
            wakeRatio >= 0.18f -> 5
            wakeRatio >= 0.1f -> 2
            else -> 0
        }
        val unknownPenalty = when {
            unknownRatio >= 0.5f -> 10
            unknownRatio >= 0.3f -> 6
            unknownRatio >= 0.15f -> 3
            else -> 0
        }
        val phonePenalty = when {
            metrics.phoneUsageCount >= 4 -> 7
            metrics.phoneUsageCount >= 2 -> 4
            metrics.phoneUsageCount >= 1 -> 2
            else -> 0
        }
        // Poor signal coverage limits how high the score can go.
        val qualityCap = when {
            metrics.signalCoverage >= 0.8f -> 96
            metrics.signalCoverage >= 0.55f -> 88
            metrics.signalCoverage >= 0.35f -> 78
            else -> 68
        }

        // Every cap is at least 68, so the floor stays below the ceiling as coerceIn requires.
        val floor = 50
        val ceiling = qualityCap
        // Example: 420 minutes gives a base of 91. A stable ratio of 0.5 adds 3, efficiency 85
        // adds 3 and a wake ratio of 0.12 takes away 2, for 95 with no unknown time or phone use.
        // At a coverage of 0.6 this is capped to 88.
        return (base + continuityBonus + efficiencyBonus - wakePenalty - unknownPenalty - phonePenalty)
            .coerceIn(floor, ceiling)
    }

    /**
     * Returns 0 for a non-positive denominator instead of dividing.
     */
    private fun Int.ratio(denominator: Int): Float =
        if (denominator <= 0) 0f else this.toFloat() / denominator.toFloat()
}
