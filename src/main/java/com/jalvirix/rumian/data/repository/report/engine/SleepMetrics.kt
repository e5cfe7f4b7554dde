/*
 * Bundles a sleep record's computed figures into one immutable value: minute and event counts and
 * noise figures as Int, the coverage fields as Float, and the nap flag.
 */
package com.jalvirix.rumian.data.repository.report.engine

/**
 * Every property is a val, so changes go through copy(); equals, hashCode and toString cover all
 * 23 constructor properties.
 */
data class SleepMetrics(
    val recordDurationMinutes: Int,
    val reportDurationMinutes: Int,
    val sleepMinutes: Int,
    val fallAsleepMinutes: Int,
    val stableMinutes: Int,
    val restlessMinutes: Int,
    val inferredSleepMinutes: Int,
    val awakeMinutes: Int,
    val unknownMinutes: Int,
    val sleepEfficiency: Int,
    val phoneUsageCount: Int,
    val noiseEventCount: Int,
    val avgNoiseDb: Int,
    val maxNoiseDb: Int,
    val motionEventCount: Int,
    val wakeUpCount: Int,
    val signalCoverage: Float,
    val noiseSignalCoverage: Float,
    val stableAssessmentCoverage: Float,
    val validSignalMinutes: Int,
    val bedCoupledMinutes: Int,
    val maxSignalGapMinutes: Int,
    val isNap: Boolean,
)
