/*
 * Turns a list of day points into parallel per-day lists for charting, each with the same length
 * and order as the input. The original points are kept alongside for lookups. Given an empty
 * input, every list comes out empty.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

internal data class PeriodChartSeries(
    val points: List<SleepPeriodReportContract.DayPointUi>,
    val labels: List<String>,
    val hasData: List<Boolean>,
    val scoreValues: List<Int>,
    val fallAsleepValues: List<Int>,
    val efficiencyValues: List<Int>,
    val durationValues: List<Int>,
    val avgNoiseValues: List<Int>,
    val maxNoiseValues: List<Int>,
    val noiseHasData: List<Boolean>,
    val phoneValues: List<Int>,
) {
    companion object {
        /**
         * Each series comes from a separate pass over points, so index i in every list refers to
         * the same day.
         */
        fun from(points: List<SleepPeriodReportContract.DayPointUi>): PeriodChartSeries {
            // Days without data plot as zero; several series are capped at fixed maximums.
            val labels = points.map { point -> point.label }
            val hasData = points.map { point -> point.hasData }
            val scoreValues = points.map { point -> if (point.hasData) point.score else 0 }
            // Caps apply only to days with data. For example, a day with 40 fall-asleep minutes
            // plots as 27, while a day without data plots as 0.
            val fallAsleepValues = points.map { point -> if (point.hasData) point.fallAsleepMinutes.coerceAtMost(27) else 0 }
            val efficiencyValues = points.map { point -> if (point.hasData) point.sleepEfficiency else 0 }
            val durationValues = points.map { point -> if (point.hasData) point.durationMinutes.coerceAtMost(30) else 0 }
            val avgNoiseValues = points.map { point -> if (point.hasData) point.avgNoiseDb.coerceAtMost(48) else 0 }
            val maxNoiseValues = points.map { point -> if (point.hasData) point.maxNoiseDb.coerceAtMost(48) else 0 }
            // Unlike hasData, this also needs a positive average or maximum noise, so a day with
            // data but both readings at 0 is false.
            val noiseHasData = points.map { point -> point.hasData && (point.avgNoiseDb > 0 || point.maxNoiseDb > 0) }
            val phoneValues = points.map { point -> if (point.hasData) point.phoneUsageCount.coerceAtMost(3) else 0 }
            return PeriodChartSeries(
                points = points,
                labels = labels,
                hasData = hasData,
                scoreValues = scoreValues,
                fallAsleepValues = fallAsleepValues,
                efficiencyValues = efficiencyValues,
                durationValues = durationValues,
                avgNoiseValues = avgNoiseValues,
                maxNoiseValues = maxNoiseValues,
                noiseHasData = noiseHasData,
                phoneValues = phoneValues,
            )
        }
    }
}
