/*
 * Infers one epoch's sleep stage (awake, light or deep) by adding signed evidence weights into a
 * score map for each stage and then ranking the totals. infer drives the whole path. It clamps the
 * inputs and collects quality flags. It then runs the onset, phone, motion, audio and hysteresis
 * steps, which all add into the shared score map, before gating deep sleep and applying a fallback
 * when no signal is usable. Confidence comes from the stage's share of the positive scores, its
 * lead over the runner-up, the count of usable signals and flag penalties, and several caps then
 * lower it.
 */
package com.jalvirix.rumian.capability.sleepmonitor.collector

import com.jalvirix.rumian.capability.sleepmonitor.model.NoiseLevel
import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import com.jalvirix.rumian.capability.sleepmonitor.model.SleepInferenceInput
import com.jalvirix.rumian.capability.sleepmonitor.model.SleepInferenceResult
import com.jalvirix.rumian.capability.sleepmonitor.model.SleepSignalQualityFlag
import com.jalvirix.rumian.capability.sleepmonitor.model.SleepStage
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Rule-based local inference of the sleep stage. Each epoch is scored from elapsed time, phone
 * placement, motion, fresh audio evidence, sound events, and the previous stage.
 */
@Singleton
class SleepInferenceEngine @Inject constructor() {
    /**
     * All working state lives in the local flags set and score map, so successive calls share
     * nothing. Continuity between epochs comes only from previousStage and previousConfidence in
     * the input.
     */
    fun infer(input: SleepInferenceInput): SleepInferenceResult {
        val flags = mutableSetOf<SleepSignalQualityFlag>()
        // Negative elapsed time becomes zero, motion is clamped to 0–100 and noise to 0–140 dB, so
        // the later thresholds always see bounded values.
        val elapsed = input.elapsedMinutes.coerceAtLeast(0)
        val motion = input.motionLevel.coerceIn(0, 100)
        val noiseDb = input.noiseDb.coerceIn(0, 140)
        val hasUsableMotion = input.hasFreshMotionSignal
        // Audio counts only when monitoring is enabled and the reading is fresh, while motion
        // needs only freshness.
        val hasUsableAudio = input.audioMonitoringEnabled && input.hasFreshNoiseSignal

        collectQualityFlags(input, hasUsableAudio, hasUsableMotion, noiseDb, flags)

        // Every stage starts at 0.0, in stage declaration order. The evidence steps below only
        // add, so their order among themselves does not change the totals, but all of them must
        // run before the deep gate.
        val scores = SLEEP_STAGES.associateWith { 0.0 }.toMutableMap()
        applyOnsetPrior(input, motion, scores)
        applyPhoneEvidence(input, scores)
        applyMotionEvidence(input, hasUsableMotion, motion, scores, flags)
        applyAudioEvidence(input, hasUsableAudio, noiseDb, scores)
        applyTemporalHysteresis(input, scores)

        // Deep sleep is allowed only with fresh motion, the phone on the bed, at least 15 minutes
        // elapsed and no recent phone use.
        val deepAllowed = hasUsableMotion &&
            input.phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED &&
            elapsed >= 15 &&
            !input.phoneUsedRecently
        // Example: with deep at 0.90 and light at 0.70, the gate lowers deep to 0.62, so a
        // disallowed deep score ends below light.
        if (!deepAllowed) {
            scores[SleepStage.DEEP] = min(
                scores.scoreOf(SleepStage.DEEP),
                scores.scoreOf(SleepStage.LIGHT) - 0.08
            )
        }

        // With no motion, no audio and no phone use, light gets a further push and deep a further
        // penalty. The motion step has already set RULE_BASED_FALLBACK in this case, and the set
        // ignores the repeat.
        if (!hasUsableMotion && !hasUsableAudio && !input.phoneUsedRecently) {
            add(scores, SleepStage.LIGHT, 0.45)
            add(scores, SleepStage.DEEP, -0.35)
            flags += SleepSignalQualityFlag.RULE_BASED_FALLBACK
            flags += SleepSignalQualityFlag.LOW_CONFIDENCE
        }

        // Rank on scores clamped at zero; ties keep the stage declaration order.
        val ranked = scores.mapValues { it.value.coerceAtLeast(0.0) }.toList().sortedByDescending { it.second }
        // ranked holds one entry per stage, so first() cannot fail.
        val best = ranked.first()
        val second = ranked.getOrNull(1)
        // Negative stages were clamped to zero, so they add nothing to the denominator used for
        // confidence.
        val total = ranked.sumOf { it.second.coerceAtLeast(0.0) }
        val margin = (best.second - (second?.second ?: 0.0).coerceAtLeast(0.0)).coerceAtLeast(0.0)
        // Recent phone use counts as a usable signal, so a phone-in-use epoch can earn a signal
        // bonus even without sensor data.
        val usableSignals = listOf(
            hasUsableMotion,
            hasUsableAudio,
            input.phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED,
            input.phoneUsedRecently
        ).count { it }
        // Clamping can tie deep with light at zero, so deep may still come out on top of the
        // ranking; in that case light replaces it here.
        val selectedDeepIsUnsafe = best.first == SleepStage.DEEP && !deepAllowed
        val selectedStage = if (selectedDeepIsUnsafe) SleepStage.LIGHT else best.first
        // Without motion or recent phone use, a narrow awake lead is downgraded to light sleep.
        val finalStage = if (
            selectedStage == SleepStage.AWAKE &&
            !hasUsableMotion &&
            !input.phoneUsedRecently &&
            margin < 0.45
        ) {
            // Example: awake 0.9 against light 0.6 gives a margin of 0.3, under 0.45, so the stage
            // becomes light. The margin still measures the original winner's lead.
            SleepStage.LIGHT
        } else {
            selectedStage
        }

        // The stage score is the final stage's own score, which can differ from the ranked
        // winner's after the two substitutions above.
        var confidence = confidenceFrom(
            stageScore = scores.scoreOf(finalStage).coerceAtLeast(0.0),
            totalScore = total,
            margin = margin,
            usableSignalCount = usableSignals,
            flags = flags
        )
        // The caps below run in sequence and each one can only lower the value, so the lowest
        // applicable cap decides. A deep result never exceeds 88.
        if (finalStage == SleepStage.DEEP) {
            confidence = confidence.coerceAtMost(88)
        }
        // When no signal at all is usable, confidence cannot exceed 42.
        if (usableSignals == 0) {
            confidence = confidence.coerceAtMost(42)
        }
        // The motion step sets RULE_BASED_FALLBACK whenever motion is missing, so this cap covers
        // every missing-motion epoch without recent phone use.
        if (SleepSignalQualityFlag.RULE_BASED_FALLBACK in flags && !input.phoneUsedRecently) {
            // Rule-only results are capped at a modest confidence.
            confidence = confidence.coerceAtMost(54)
        }
        if (
            input.phonePlacementQuality == PhonePlacementQuality.POSSIBLY_ON_TABLE &&
            !input.phoneUsedRecently &&
            motion < 58
        ) {
            // A phone that may lie on a table is weak evidence, so confidence is capped.
            confidence = confidence.coerceAtMost(62)
        }
        // LOW_CONFIDENCE is added after all caps, triggered either by a final value under 56 or by
        // a lead under 0.22.
        if (confidence < 56 || margin < 0.22) flags += SleepSignalQualityFlag.LOW_CONFIDENCE

        return SleepInferenceResult(
            stage = finalStage,
            confidence = confidence,
            qualityFlags = flags,
            explanation = buildExplanation(
                input = input,
                stage = finalStage,
                confidence = confidence,
                flags = flags,
                hasUsableAudio = hasUsableAudio,
                hasUsableMotion = hasUsableMotion
            ),
            displayLabel = displayLabel(finalStage, confidence)
        )
    }

    /**
     * These flags change no scores. They feed penaltyFor, the confidence caps and the explanation
     * text.
     */
    private fun collectQualityFlags(
        input: SleepInferenceInput,
        hasUsableAudio: Boolean,
        hasUsableMotion: Boolean,
        noiseDb: Int,
        flags: MutableSet<SleepSignalQualityFlag>
    ) {
        if (!input.audioMonitoringEnabled) flags += SleepSignalQualityFlag.MIC_PERMISSION_MISSING
        if (!hasUsableAudio) flags += SleepSignalQualityFlag.AUDIO_SIGNAL_MISSING
        // Unknown placement is flagged as missing motion even when the motion reading is fresh.
        if (!hasUsableMotion || input.phonePlacementQuality == PhonePlacementQuality.UNKNOWN) {
            flags += SleepSignalQualityFlag.MOTION_SIGNAL_MISSING
        }
        if (input.phonePlacementQuality == PhonePlacementQuality.POSSIBLY_ON_TABLE) {
            flags += SleepSignalQualityFlag.PHONE_PLACEMENT_WEAK
        }
        if (input.phoneUsedRecently) flags += SleepSignalQualityFlag.RECENT_PHONE_USAGE
        // A noisy room is flagged only with usable audio, triggered either by the clamped level
        // reaching 64 dB or by the NOISY category.
        if (hasUsableAudio && (noiseDb >= 64 || input.noiseLevel == NoiseLevel.NOISY)) {
            flags += SleepSignalQualityFlag.TOO_NOISY_ROOM
        }
    }

    private fun applyOnsetPrior(
        input: SleepInferenceInput,
        motion: Int,
        scores: MutableMap<SleepStage, Double>
    ) {
        // Reads the raw elapsedMinutes, so negative values take the first branch, as zero does.
        // Awake weight shrinks as time passes, while light and deep grow, and deep gets no weight
        // before 5 minutes.
        when {
            input.elapsedMinutes < 2 -> {
                add(scores, SleepStage.AWAKE, 1.0)
                add(scores, SleepStage.LIGHT, 0.30)
            }

            input.elapsedMinutes < 5 -> {
                add(scores, SleepStage.AWAKE, 0.75)
                add(scores, SleepStage.LIGHT, 0.50)
            }

            input.elapsedMinutes < 15 -> {
                add(scores, SleepStage.AWAKE, 0.48)
                add(scores, SleepStage.LIGHT, 0.68)
                add(scores, SleepStage.DEEP, 0.05)
            }

            input.elapsedMinutes < 30 -> {
                add(scores, SleepStage.AWAKE, 0.28)
                add(scores, SleepStage.LIGHT, 0.78)
                add(scores, SleepStage.DEEP, 0.20)
            }

            else -> {
                add(scores, SleepStage.AWAKE, 0.18)
                add(scores, SleepStage.LIGHT, 0.62)
                add(scores, SleepStage.DEEP, 0.34)
            }
        }

        // An early quiet, still interval on the bed nudges toward light sleep.
        if (
            input.elapsedMinutes in 2..4 &&
            input.hasFreshMotionSignal &&
            input.phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED &&
            motion <= 24 &&
            !input.phoneUsedRecently
        ) {
            add(scores, SleepStage.LIGHT, 0.24)
        }
    }

    private fun applyPhoneEvidence(
        input: SleepInferenceInput,
        scores: MutableMap<SleepStage, Double>
    ) {
        // These additions stack with the placement additions below. Example: a phone used recently
        // and held in hand gives awake +3.10 and deep −1.55.
        if (input.phoneUsedRecently) {
            // Recent phone use is strong evidence of being awake.
            add(scores, SleepStage.AWAKE, 1.85)
            add(scores, SleepStage.LIGHT, 0.10)
            add(scores, SleepStage.DEEP, -0.85)
        }
        when (input.phonePlacementQuality) {
            PhonePlacementQuality.GOOD_ON_BED -> Unit
            PhonePlacementQuality.POSSIBLY_ON_TABLE -> {
                // Table-like stability is weak evidence, not proof of deep sleep.
                add(scores, SleepStage.LIGHT, 0.05)
                add(scores, SleepStage.DEEP, -0.45)
            }
            PhonePlacementQuality.IN_HAND_OR_MOVING -> {
                add(scores, SleepStage.AWAKE, 1.25)
                add(scores, SleepStage.DEEP, -0.70)
            }

            PhonePlacementQuality.UNKNOWN -> add(scores, SleepStage.LIGHT, 0.08)
        }
    }

    private fun applyMotionEvidence(
        input: SleepInferenceInput,
        hasUsableMotion: Boolean,
        motion: Int,
        scores: MutableMap<SleepStage, Double>,
        flags: MutableSet<SleepSignalQualityFlag>
    ) {
        // The early return skips every motion band, but placement still counts through
        // applyPhoneEvidence.
        if (!hasUsableMotion) {
            // Without motion data, lean toward light sleep and mark the rule-based fallback.
            add(scores, SleepStage.LIGHT, 0.24)
            add(scores, SleepStage.DEEP, -0.30)
            flags += SleepSignalQualityFlag.RULE_BASED_FALLBACK
            return
        }
        when {
            // Bands are checked from the highest motion down, so the first threshold reached wins;
            // a reading of 60 lands in the 58 band.
            motion >= 82 -> {
                add(scores, SleepStage.AWAKE, 1.42)
                add(scores, SleepStage.LIGHT, 0.22)
                add(scores, SleepStage.DEEP, -0.82)
            }

            motion >= 58 -> {
                add(scores, SleepStage.AWAKE, 0.68)
                add(scores, SleepStage.LIGHT, 0.82)
                add(scores, SleepStage.DEEP, -0.52)
            }

            motion >= 30 -> {
                add(scores, SleepStage.AWAKE, 0.12)
                add(scores, SleepStage.LIGHT, 0.78)
                add(scores, SleepStage.DEEP, -0.26)
            }

            // Below 30, only on-bed placements earn deep weight. Readings of 25–29, or any low
            // reading off the bed, get only the small light bump.
            input.phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED && motion <= 16 -> {
                add(scores, SleepStage.DEEP, 0.78)
                add(scores, SleepStage.LIGHT, 0.12)
            }

            input.phonePlacementQuality == PhonePlacementQuality.GOOD_ON_BED && motion <= 24 -> {
                // A 17–24 motion reading with the phone on the bed still leans toward stable sleep.
                add(scores, SleepStage.DEEP, 0.48)
                add(scores, SleepStage.LIGHT, 0.28)
            }

            else -> add(scores, SleepStage.LIGHT, 0.12)
        }
    }

    private fun applyAudioEvidence(
        input: SleepInferenceInput,
        hasUsableAudio: Boolean,
        noiseDb: Int,
        scores: MutableMap<SleepStage, Double>
    ) {
        if (!hasUsableAudio) {
            add(scores, SleepStage.LIGHT, 0.10)
            return
        }
        // Audio playing on the phone scales the noise bands by 0.45. Example: 70 dB while playing
        // adds 0.324 to light instead of 0.72.
        val weight = if (input.isAudioPlaying) 0.45 else 1.0
        when {
            noiseDb >= 64 -> {
                add(scores, SleepStage.AWAKE, 0.16 * weight)
                add(scores, SleepStage.LIGHT, 0.72 * weight)
                add(scores, SleepStage.DEEP, -0.38 * weight)
            }

            noiseDb >= 52 -> {
                add(scores, SleepStage.LIGHT, 0.52 * weight)
                add(scores, SleepStage.DEEP, -0.20 * weight)
            }

            // A 0 dB reading and readings of 37–51 dB add nothing.
            noiseDb in 1..36 -> add(scores, SleepStage.DEEP, 0.18 * weight)
        }
        // Sound events are not scaled by the playback weight. Example: 6 events count as 4, adding
        // 0.72 to light and −0.324 to deep.
        if (input.recentSoundEventCount > 0) {
            val eventWeight = min(input.recentSoundEventCount, 4) * 0.18
            add(scores, SleepStage.LIGHT, eventWeight)
            add(scores, SleepStage.DEEP, -eventWeight * 0.45)
        }
    }

    private fun applyTemporalHysteresis(
        input: SleepInferenceInput,
        scores: MutableMap<SleepStage, Double>
    ) {
        val previousStage = input.previousStage
        if (previousStage != null && input.previousConfidence >= 55) {
            // Example: a previous confidence of 70 gives 0.20, while 55 gives 0.05, which is
            // raised to 0.08. 96 gives 0.46, which is capped at 0.34. No previous stage, or a
            // confidence under 55, adds nothing.
            val bonus = ((input.previousConfidence - 50) / 100.0).coerceIn(0.08, 0.34)
            add(scores, previousStage, bonus)
            // Penalize abrupt awake/deep jumps directly.
            when (previousStage) {
                SleepStage.AWAKE -> add(scores, SleepStage.DEEP, -0.18)
                SleepStage.DEEP -> add(scores, SleepStage.AWAKE, -0.12)
                SleepStage.LIGHT -> Unit
            }
        }
    }

    private fun confidenceFrom(
        stageScore: Double,
        totalScore: Double,
        margin: Double,
        usableSignalCount: Int,
        flags: Set<SleepSignalQualityFlag>
    ): Int {
        // The small floor avoids dividing by zero when every score is clamped to zero; the
        // probability is then 0.
        val probability = stageScore / totalScore.coerceAtLeast(0.0001)
        // Example: a stage score of 1.2 out of 2.0 gives 0.6×70 = 42, a margin of 0.5 adds 9, and
        // the constant 18 brings it to 69. Three signals add 4 and the missing mic and audio flags
        // cost 6, giving 67, inside the 20–96 clamp.
        val base = (probability * 70.0) + (margin * 18.0) + 18.0
        val signalBonus = when (usableSignalCount) {
            0 -> -20
            1 -> -9
            2 -> 0
            else -> 4
        }
        val qualityPenalty = penaltyFor(flags)
        return (base.roundToInt() + signalBonus - qualityPenalty).coerceIn(20, 96)
    }

    /**
     * Each flag present adds a fixed penalty, up to 31 in total. LOW_CONFIDENCE and
     * RECENT_PHONE_USAGE cost nothing.
     */
    private fun penaltyFor(flags: Set<SleepSignalQualityFlag>): Int = buildList {
        if (SleepSignalQualityFlag.MIC_PERMISSION_MISSING in flags) add(3)
        if (SleepSignalQualityFlag.AUDIO_SIGNAL_MISSING in flags) add(3)
        if (SleepSignalQualityFlag.MOTION_SIGNAL_MISSING in flags) add(8)
        if (SleepSignalQualityFlag.PHONE_PLACEMENT_WEAK in flags) add(8)
        if (SleepSignalQualityFlag.TOO_NOISY_ROOM in flags) add(3)
        if (SleepSignalQualityFlag.RULE_BASED_FALLBACK in flags) add(6)
    }.sum()

    /**
     * The suffix uses the same 56 threshold as the LOW_CONFIDENCE flag but ignores the margin, so
     * a label can lack the suffix while the flag is set.
     */
    private fun displayLabel(stage: SleepStage, confidence: Int): String {
        val suffix = if (confidence < 56) "（低置信）" else ""
        return when (stage) {
            SleepStage.AWAKE -> "疑似清醒$suffix"
            SleepStage.LIGHT -> "浅睡/不安稳$suffix"
            SleepStage.DEEP -> "稳定睡眠$suffix"
        }
    }

    private fun buildExplanation(
        input: SleepInferenceInput,
        stage: SleepStage,
        confidence: Int,
        flags: Set<SleepSignalQualityFlag>,
        hasUsableAudio: Boolean,
        hasUsableMotion: Boolean
    ): String {
        // Takes the first matching reason for the stage, reading motionLevel and noiseDb straight
        // from the input rather than the clamped copies.
        val observation = when (stage) {
            SleepStage.AWAKE -> when {
                input.phoneUsedRecently -> "检测到可能的手机使用"
                input.phonePlacementQuality == PhonePlacementQuality.IN_HAND_OR_MOVING -> "手机出现持续拿起或移动"
                hasUsableMotion && input.motionLevel >= 82 -> "体动明显升高"
                else -> "多项信号偏向清醒"
            }

            SleepStage.DEEP -> "床面耦合体动较少，多信号保持稳定"
            SleepStage.LIGHT -> when {
                hasUsableMotion && input.motionLevel >= 30 -> "体动存在波动"
                hasUsableAudio && input.noiseDb >= 52 -> "环境声有波动"
                input.recentSoundEventCount > 0 -> "检测到夜间声音事件"
                else -> "证据不足或轻微波动，保守判为浅睡"
            }
        }
        // Only one quality note appears, chosen in priority order: LOW_CONFIDENCE, then weak
        // placement, then missing mic permission.
        val quality = when {
            SleepSignalQualityFlag.LOW_CONFIDENCE in flags -> "信号不足或互相矛盾，仅供趋势参考"
            SleepSignalQualityFlag.PHONE_PLACEMENT_WEAK in flags -> "手机放置可信度一般"
            SleepSignalQualityFlag.MIC_PERMISSION_MISSING in flags -> "麦克风未授权，声音证据缺失"
            else -> "信号质量正常"
        }
        return "$observation · $quality · 置信度${confidence}%"
    }

    /**
     * A missing key starts from 0.0, though infer seeds every stage beforehand.
     */
    private fun add(scores: MutableMap<SleepStage, Double>, stage: SleepStage, delta: Double) {
        scores[stage] = ((scores[stage] ?: 0.0) + delta)
    }

    private fun MutableMap<SleepStage, Double>.scoreOf(stage: SleepStage): Double = this[stage] ?: 0.0

    companion object {
        /**
         * The order of values() sets the insertion order of the score map, and with it the
         * tie-break order in infer.
         */
        private val SLEEP_STAGES = SleepStage.values()
    }
}
