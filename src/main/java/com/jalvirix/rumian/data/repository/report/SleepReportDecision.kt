/*
 * Holds one report decision; SleepReportPolicy.decide always sets scoreAvailable and
 * includeInNightTrends to the same value.
 */
package com.jalvirix.rumian.data.repository.report

data class SleepReportDecision(
    val level: SleepReportLevel,
    val quality: SleepReportQuality,
    val reasonCode: String,
    val scoreAvailable: Boolean,
    val stableMetricAvailable: Boolean,
    val includeInNightTrends: Boolean
)
