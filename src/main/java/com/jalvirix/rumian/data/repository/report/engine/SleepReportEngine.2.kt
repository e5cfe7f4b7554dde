package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity

private const val EPOCH_MS = 30_000L
private const val FINAL_WAKE_CONFIRM_MS = 180_000L
private const val MAX_INFERRED_SLEEP_GAP_MS = 120_000L
private const val MAX_ONSET_CONSECUTIVE_AMBIGUOUS_MS = 120_000L
private const val MAX_ONSET_TOTAL_AMBIGUOUS_MS = 180_000L
private const val MIN_ONSET_BED_EVIDENCE_MS = 60_000L
private const val MIN_ONSET_MOTION_EVIDENCE_MS = 120_000L
private const val MOTION_SIGNAL_TTL_MS = 75_000L
private const val NOISE_SIGNAL_TTL_MS = 45_000L
private const val ONSET_STRONG_CONFIRM_MS = 300_000L
private const val RAW_STAGE_CARRY_FORWARD_MS = 90_000L
private const val SAMPLE_CARRY_FORWARD_MS = 195_000L

/**
 * A span whose end comes before its start counts as zero, not negative.
 */
private fun SleepEpoch.durationMillis(): Long =
    (endMillis - startMillis).coerceAtLeast(0L)

// Phone use, a moving phone, or fresh strong motion all count as clear signs of being awake.
private fun SleepEpoch.hasStrongWakeEvidence(): Boolean =
    phoneUsed ||
        phonePlacementQuality == PhonePlacementQuality.IN_HAND_OR_MOVING ||
        (hasFreshMotionSignal && (motionLevel ?: 0) >= 82)

/**
 * Inferred sleep counts as sleep here, but AWAKE and UNKNOWN do not.
 */
private fun EpochStage.isSleepLike(): Boolean =
    this == EpochStage.STABLE || this == EpochStage.RESTLESS || this == EpochStage.INFERRED_SLEEP

private val confidencePercentRegex = Regex("置信度\\s*(\\d{1,3})%")

private val motionFreshRegex = Regex("motionFresh=(true|false)", RegexOption.IGNORE_CASE)

private val noiseFreshRegex = Regex("noiseFresh=(true|false)", RegexOption.IGNORE_CASE)

private val placementRegex = Regex("放置=([A-Z_]+)")

/**
 * Reads a percentage such as "85%" as 0.85. Values above 100 clamp to 1.0, and no match gives
 * null.
 */
private fun String?.extractConfidencePercent(): Float? =
    confidencePercentRegex.find(orEmpty())
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
        ?.coerceIn(0, 100)
        ?.div(100f)

/**
 * Only these two keys are recognised. Any other key, or a note without the key, gives null.
 */
private fun String?.extractSignalFreshness(key: String): Boolean? {
    val regex = when (key) {
        "motionFresh" -> motionFreshRegex
        "noiseFresh" -> noiseFreshRegex
        else -> return null
    }
    val text = orEmpty()
    return regex.find(text)?.groupValues?.getOrNull(1)?.equals("true", ignoreCase = true)
}

/**
 * A name that is not a PhonePlacementQuality constant gives null instead of throwing.
 */
private fun String?.extractPlacementQuality(): PhonePlacementQuality? =
    placementRegex.find(orEmpty())
        ?.let { match -> runCatching { PhonePlacementQuality.valueOf(match.groupValues[1]) }.getOrNull() }

/**
 * A measured level above zero wins, capped at 140. Otherwise the coarse label maps to a fixed
 * estimate, and 0 means no reading.
 */
private fun SleepMonitorSampleEntity.resolveNoiseDb(): Int =
    when {
        noiseDb > 0 -> noiseDb.coerceIn(0, 140)
        noiseLevel == "QUIET" -> 28
        noiseLevel == "NORMAL" -> 37
        noiseLevel == "NOISY" -> 58
        else -> 0
    }

/**
 * Null or unrecognised text becomes UNKNOWN, and UNSTABLE counts as awake.
 */
private fun String?.normalizedStage(): EpochStage =
    when (this?.trim()?.uppercase()) {
        "WAKE", "WAKING", "AWAKE" -> EpochStage.AWAKE
        "DEEP_SLEEP", "SLEEP_DEEP", "DEEP" -> EpochStage.STABLE
        "LIGHT", "SLEEP_LIGHT", "SHALLOW" -> EpochStage.RESTLESS
        "STABLE" -> EpochStage.STABLE
        "RESTLESS" -> EpochStage.RESTLESS
        "UNSTABLE" -> EpochStage.AWAKE
        else -> EpochStage.UNKNOWN
    }

/**
 * Stale signals count only when both motion and noise are stale. A blank note is never low
 * confidence.
 */
private fun String?.isLowConfidenceNote(): Boolean {
    val text = orEmpty()
    if (text.isBlank()) return false
    return text.contains("LOW_CONFIDENCE", ignoreCase = true) ||
        text.contains("RULE_BASED_FALLBACK", ignoreCase = true) ||
        (text.contains("noiseFresh=false", ignoreCase = true) && text.contains("motionFresh=false", ignoreCase = true))
}

/**
 * Rounds down to whole minutes, so 119_999 ms gives 1. A reversed span gives 0.
 */
private fun minutesBetween(startMillis: Long, endMillis: Long): Int =
    ((endMillis - startMillis).coerceAtLeast(0L) / 60_000L).toInt().coerceAtLeast(0)
