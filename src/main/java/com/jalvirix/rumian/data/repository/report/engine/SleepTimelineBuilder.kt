/*
 * Builds a list of fixed 30-second evidence epochs covering one session's record window from its
 * monitor samples, audio events and explicit gap records. Each input is clipped to the window and
 * sorted, then a single pass over the epochs moves three forward-only cursors (samples, gaps,
 * audio), so each list is read in time order. For each epoch it combines the samples inside it,
 * flags explicit gaps and sound overlap, and, when no sample falls inside, forward-fills from the
 * last earlier sample only within age limits and never across a known gap. Stage and confidence
 * come from that anchor sample and are suppressed once it is too old.
 */
package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import javax.inject.Inject
import kotlin.math.ceil

/**
 * 只负责把散落的样本、音频事件和缺口证据组装到同一个 30 秒时间轴。
 *
 * 它不判断睡眠阶段，也不修复不连续性；该阶段要保留 Room 中的真实覆盖证据。
 * 若样本碰巧跨过某段显式缺口继续存在，只用它的内部边界保证缺口及之后绝不继承旧阶段。
 */
class SleepTimelineBuilder @Inject constructor() {

    fun build(input: SleepReportInput): List<SleepEpoch> {
        val session = input.session
        // A user start time is used only if it is positive; otherwise the monitor start is used,
        // then the session start.
        val recordStart = session.userStartTimeMillis?.takeIf { it > 0 }
            ?: session.monitorStartTimeMillis
            ?: session.startTimeMillis
        // An open session ends at nowMillis. The end is clamped to the start, so an equal start
        // and end yields an empty list.
        val recordEnd = (session.userEndTimeMillis ?: session.endTimeMillis ?: input.nowMillis)
            .coerceAtLeast(recordStart)
        if (recordEnd <= recordStart) return emptyList()

        // Samples are kept inclusively at both ends and sorted by time, then by id, so ties keep a
        // stable order and the last tied sample becomes the anchor.
        val samples = input.samples
            .filter { it.sampleTimeMillis in recordStart..recordEnd }
            .sortedWith(compareBy(SleepMonitorSampleEntity::sampleTimeMillis, SleepMonitorSampleEntity::id))
        val audioEvents = input.audioEvents
            .filter { it.endTimeMillis >= recordStart && it.startTimeMillis <= recordEnd }
            .sortedBy(SleepAudioEventEntity::startTimeMillis)
        // A gap with a null end counts as running to recordEnd. A gap is kept only if it strictly
        // overlaps the window.
        val gaps = input.gaps
            .filter {
                val gapEnd = it.endTimeMillis ?: recordEnd
                it.startTimeMillis < recordEnd && gapEnd > recordStart
            }
            .sortedBy(SleepMonitorGapEntity::startTimeMillis)
        // For example, a 95,000 ms window gives ceil(3.17) = 4 epochs, and the last one is a 5,000
        // ms partial spanning 90,000 to 95,000.
        val epochCount = ceil((recordEnd - recordStart) / EPOCH_MILLIS.toDouble())
            .toInt()
            .coerceAtLeast(1)

        var sampleIndex = 0
        // Despite its name, this holds the latest sample at or before the current epoch itself,
        // not an index. It carries across epochs as the forward-fill anchor.
        var activeSampleIndex: SleepMonitorSampleEntity? = null
        var gapIndex = 0
        var audioIndex = 0
        val evidence = ArrayList<SleepEpoch>(epochCount)

        repeat(epochCount) { epochIndex ->
            val epochStart = recordStart + epochIndex * EPOCH_MILLIS
            val epochEnd = (epochStart + EPOCH_MILLIS).coerceAtMost(recordEnd)
            val isFinalEpoch = epochIndex == epochCount - 1

            // 跳过当前 Epoch 之前的样本，并记住最后一个作为前滚补齐的锚点。
            while (sampleIndex < samples.size && samples[sampleIndex].sampleTimeMillis < epochStart) {
                activeSampleIndex = samples[sampleIndex]
                sampleIndex++
            }

            // Each epoch is half-open [start, end). Only the final epoch also takes a sample
            // exactly at recordEnd, which the inclusive filter admitted.
            var scanIndex = sampleIndex
            val inEpoch = ArrayList<SleepMonitorSampleEntity>(4)
            while (scanIndex < samples.size) {
                val sample = samples[scanIndex]
                val isInHalfOpenWindow = sample.sampleTimeMillis < epochEnd
                val isEndpointOfFinalPartialEpoch = isFinalEpoch && sample.sampleTimeMillis == epochEnd
                if (!isInHalfOpenWindow && !isEndpointOfFinalPartialEpoch) break
                inEpoch += sample
                scanIndex++
            }
            if (scanIndex > sampleIndex) {
                // 当前 Epoch 内的最后一个样本成为后续前滚补齐的锚点。
                activeSampleIndex = inEpoch.last()
            }
            val activeSampleForForwardFill = activeSampleIndex
            // If the anchor lies inside this epoch, epochStart minus its time is negative and is
            // clamped to 0. An anchor 10,000 ms before the epoch start gives an age of 10,000.
            val anchorTime = inEpoch.lastOrNull()?.sampleTimeMillis
                ?: activeSampleForForwardFill?.sampleTimeMillis
            val elapsedSinceAnchor = anchorTime?.let { (epochStart - it).coerceAtLeast(0L) }
            val crossesKnownGap = anchorTime != null &&
                crossesKnownGap(
                    gaps = gaps,
                    fromMillis = anchorTime,
                    toMillis = epochStart,
                    recordEnd = recordEnd
                )
            // The anchor must exist, have no gap between it and epochStart, and be at most 195,000
            // ms (6.5 epochs) old. This also governs stage use when the epoch has its own samples.
            val canForwardFill = activeSampleForForwardFill != null &&
                !crossesKnownGap &&
                (elapsedSinceAnchor ?: Long.MAX_VALUE) <= MAX_FORWARD_FILL_MILLIS

            // Gaps ending at or before epochStart are skipped for good. Only the gap under the
            // cursor is tested for overlap with this epoch.
            while (gapIndex < gaps.size) {
                val gapEnd = gapEnd(gaps[gapIndex], recordEnd)
                if (gapEnd > epochStart) break
                gapIndex++
            }
            val insideGap = gapIndex < gaps.size &&
                gaps[gapIndex].startTimeMillis < epochEnd &&
                gapEnd(gaps[gapIndex], recordEnd) > epochStart

            // As with gaps, only the event under the cursor is checked. Sound overlap is reported
            // as false inside an explicit gap.
            while (audioIndex < audioEvents.size && audioEvents[audioIndex].endTimeMillis <= epochStart) {
                audioIndex++
            }
            val audioOverlaps = !insideGap &&
                audioIndex < audioEvents.size &&
                audioEvents[audioIndex].startTimeMillis < epochEnd &&
                audioEvents[audioIndex].endTimeMillis > epochStart

            // Motion is the maximum over in-epoch samples with a fresh motion signal, or null if
            // none qualify.
            var motionLevel: Int? = inEpoch
                .filter { hasFreshMotionSignal(it) }
                .maxOfOrNull { it.motionLevel }
            // Samples without fresh, positive noise map to the Int.MIN_VALUE sentinel, which is
            // then dropped, so the result is null when nothing qualifies.
            var noiseSample: Int? = inEpoch.maxOfOrNull { sample ->
                val db = sample.resolveNoiseDb()
                db.takeIf { hasFreshNoiseSignal(sample) && it > 0 } ?: Int.MIN_VALUE
            }?.takeIf { it != Int.MIN_VALUE }
            var phoneUsed = inEpoch.any(SleepMonitorSampleEntity::phoneUsed)
            var audioPlaybackDominant = inEpoch.any(SleepMonitorSampleEntity::isPlayingAudio)

            // 只有当前 Epoch 没有任何样本时才从锚点样本前滚补齐。
            if (inEpoch.isEmpty() && canForwardFill && !insideGap) {
                // Playback is always copied, motion only up to 75,000 ms of age, and noise only up
                // to 45,000 ms. phoneUsed is never filled. For example, an anchor 60,000 ms old
                // supplies motion and playback but no noise.
                val fillSample = checkNotNull(activeSampleForForwardFill)
                val fillAge = elapsedSinceAnchor ?: Long.MAX_VALUE
                audioPlaybackDominant = fillSample.isPlayingAudio
                if (fillAge <= MAX_SHORT_SIGNAL_FILL_MILLIS && hasFreshMotionSignal(fillSample)) {
                    motionLevel = fillSample.motionLevel
                }
                if (fillAge <= MAX_NOISE_FILL_MILLIS) {
                    if (hasFreshNoiseSignal(fillSample)) {
                        noiseSample = fillSample.resolveNoiseDb().takeIf { it > 0 } ?: noiseSample
                    }
                }
            }

            // A gap overrides both in-epoch and filled signals, so a gap epoch never inherits
            // earlier readings.
            if (insideGap) {
                // 缺口内的样本信号一律作废。
                phoneUsed = false
                audioPlaybackDominant = false
                motionLevel = null
                noiseSample = null
            }

            // The anchor may be an in-epoch sample. Its stage is used only up to 90,000 ms of age,
            // and confidence then falls back to 0.45 when the note has none. For example, at
            // 120,000 ms of age the stage is null and confidence is 0, but the note is still
            // passed on.
            val effectiveSample = activeSampleForForwardFill?.takeIf {
                canForwardFill && !insideGap
            }
            val stageFillAge = elapsedSinceAnchor ?: Long.MAX_VALUE
            val stageFillAllowed = effectiveSample != null && stageFillAge <= MAX_STAGE_FILL_MILLIS
            val effectiveSleepStage = effectiveSample?.stage
                ?.takeIf { stageFillAllowed }
            val effectiveFallbackSourceNote = effectiveSample?.note
            val effectiveSourceConfidencePercent = if (stageFillAllowed) {
                effectiveFallbackSourceNote.extractConfidencePercent() ?: LEGACY_RAW_CONFIDENCE
            } else {
                0f
            }
            evidence += SleepEpoch(
                startMillis = epochStart,
                endMillis = epochEnd,
                phoneUsed = phoneUsed,
                motionLevel = motionLevel,
                noiseDb = noiseSample,
                hasSoundEvent = audioOverlaps,
                isPlayingAudio = audioPlaybackDominant,
                rawStage = effectiveSleepStage,
                rawNote = effectiveFallbackSourceNote,
                sourceAgeMillis = elapsedSinceAnchor,
                sourceConfidence = effectiveSourceConfidencePercent,
                hasFreshMotionSignal = motionLevel != null,
                hasFreshNoiseSignal = noiseSample != null,
                phonePlacementQuality = effectiveFallbackSourceNote.extractPlacementQuality(),
                isExplicitGap = insideGap
            )
            // The next epoch resumes after the samples consumed here.
            sampleIndex = scanIndex
        }
        return evidence
    }

    /**
     * A null end runs to recordEnd, and the end is clamped so a gap is never shorter than zero.
     */
    private fun gapEnd(gap: SleepMonitorGapEntity, recordEnd: Long): Long =
        (gap.endTimeMillis ?: recordEnd).coerceAtLeast(gap.startTimeMillis)

    /**
     * Scans every gap rather than the cursor for strict overlap with (from, to). An anchor inside
     * the current epoch gives to ≤ from, so the result is false.
     */
    private fun crossesKnownGap(
        gaps: List<SleepMonitorGapEntity>,
        fromMillis: Long,
        toMillis: Long,
        recordEnd: Long
    ): Boolean {
        if (toMillis <= fromMillis) return false
        return gaps.any { gap ->
            val gapEnd = gapEnd(gap, recordEnd)
            gap.startTimeMillis < toMillis && gapEnd > fromMillis
        }
    }

    /**
     * An explicit freshness flag in the note wins; without one, any positive raw value counts as
     * fresh.
     */
    private fun hasFreshMotionSignal(sample: SleepMonitorSampleEntity): Boolean =
        sample.note.extractSignalFreshness("motionFresh") ?: (sample.motionLevel > 0)

    private fun hasFreshNoiseSignal(sample: SleepMonitorSampleEntity): Boolean =
        sample.note.extractSignalFreshness("noiseFresh") ?: (sample.noiseDb > 0)

    /**
     * All limits are milliseconds measured from the anchor sample's time to the epoch start.
     */
    companion object {
        private const val LEGACY_RAW_CONFIDENCE = 0.45f
        private const val EPOCH_MILLIS = 30_000L
        private const val MAX_FORWARD_FILL_MILLIS = 195_000L
        private const val MAX_SHORT_SIGNAL_FILL_MILLIS = 75_000L
        private const val MAX_NOISE_FILL_MILLIS = 45_000L
        private const val MAX_STAGE_FILL_MILLIS = 90_000L
    }
}
