/*
 * Holds one time slice of sleep-monitoring readings, where null motion, noise, raw or placement
 * fields mean no data, and stage and confidence default to UNKNOWN and 0.
 */
package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality

/**
 * All seventeen fields are vals, so a staged epoch is built with copy, and equality compares every
 * field.
 */
data class SleepEpoch(
    val startMillis: Long,
    val endMillis: Long,
    val phoneUsed: Boolean,
    val motionLevel: Int?,
    val noiseDb: Int?,
    val hasSoundEvent: Boolean,
    val isPlayingAudio: Boolean,
    val rawStage: String?,
    val rawNote: String?,
    val sourceAgeMillis: Long?,
    val sourceConfidence: Float,
    val hasFreshMotionSignal: Boolean,
    val hasFreshNoiseSignal: Boolean,
    val phonePlacementQuality: PhonePlacementQuality?,
    val isExplicitGap: Boolean = false,
    val stage: EpochStage = EpochStage.UNKNOWN,
    val confidence: Float = 0f
)
