/*
 * Turns one recorded session into a report draft by running a fixed pipeline: timeline building,
 * epoch classification, window estimation, metric aggregation, a policy decision, and then
 * scoring. Each stage consumes what the previous one produced, and the policy decision controls
 * whether a score exists and which summary texts are picked. The engine also stamps a local
 * calendar date key. The top-level internal helpers below it measure epochs and parse stage
 * labels, note strings and sample noise values into typed values.
 */
package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.data.repository.report.SleepReportPolicy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity

/**
 * 报告引擎主入口：输入数据 → 输出 [SleepReportDraft]。
 *
 * 流水线：
 * ```
 *   build timeline
 *   → classify epochs
 *   → estimate window
 *   → aggregate metrics
 *   → policy 判定
 *   → score 算分（仅 scoreAvailable 时）
 *   → summary 文本
 * ```
 *
 * `nowMillis` 来自 [SleepReportInput]。
 */
class SleepReportEngine @Inject constructor(
  private val timelineBuilder: SleepTimelineBuilder,
  private val classifier: SleepEpochClassifier,
  private val windowEstimator: SleepWindowEstimator,
  private val aggregator: SleepMetricAggregator,
  private val scorer: SleepScoreCalculator,
) {
  /**
   * The steps cannot be reordered: the window needs the classified epochs, the aggregator needs
   * the window, and the policy reads both the metrics and window.sleepOnsetDetected. When scoring
   * is withheld the score is 0, so a stored 0 is only meaningful together with scoreAvailable.
   */
  fun build(input: SleepReportInput): SleepReportDraft {
    // 1. 时间轴
    val timeline = timelineBuilder.build(input)

    // 2. epoch 分类
    val epochs = classifier.classifyAll(timeline)

    // 3. 睡眠窗口估计
    val window = windowEstimator.estimate(
      session = input.session,
      epochs = epochs,
      nowMillis = input.nowMillis,
    )

    // 4. 聚合为 SleepMetrics
    val metrics = aggregator.aggregate(
      session = input.session,
      epochs = epochs,
      audioEvents = input.audioEvents,
      window = window,
    )

    // 5. 策略判定（决定 scoreAvailable / stableMetricAvailable / reasonCode）
    val decision = SleepReportPolicy.decide(
      isNap = metrics.isNap,
      recordMinutes = metrics.recordDurationMinutes,
      sleepMinutes = metrics.sleepMinutes,
      sleepOnsetDetected = window.sleepOnsetDetected,
      signalCoverage = metrics.signalCoverage,
      stableAssessmentCoverage = metrics.stableAssessmentCoverage,
      bedCoupledMinutes = metrics.bedCoupledMinutes,
      maxSignalGapMinutes = metrics.maxSignalGapMinutes,
    )

    // 6. 仅在 scoreAvailable 时算分，否则写 0
    val score = if (decision.scoreAvailable) scorer.score(metrics) else 0

    // The report date is the local calendar day of the sleep end in the device's default zone. The
    // zone id is stored as timezone so the key can be read back correctly, and Locale.US keeps
    // the digits ASCII.
    val zoneId = TimeZone.getDefault()
    // A new formatter is built on every call, so no SimpleDateFormat instance, which is not
    // thread-safe, is ever shared.
    val dateKey = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
      timeZone = zoneId
    }.format(Date(window.sleepEndMillis))

    // The stable and restless minutes are stored under the deep and light fields. compareText is
    // null when there is no previous session.
    return SleepReportDraft(
      sessionId = input.session.id,
      score = score,
      mode = if (metrics.isNap) "NAP" else "SLEEP",
      reportLevel = decision.level.name,
      qualityGrade = decision.quality.name,
      qualityReasonCode = decision.reasonCode,
      scoreAvailable = decision.scoreAvailable,
      stableMetricAvailable = decision.stableMetricAvailable,
      includeInTrends = decision.includeInNightTrends,
      summary = buildSummary(score, metrics, decision.scoreAvailable, window.sleepOnsetDetected),
      fellAsleepAtMillis = window.sleepStartMillis,
      wokeUpAtMillis = window.sleepEndMillis,
      recordDurationMinutes = metrics.recordDurationMinutes,
      durationMinutes = metrics.sleepMinutes,
      fallAsleepMinutes = metrics.fallAsleepMinutes,
      sleepEfficiency = metrics.sleepEfficiency,
      deepMinutes = metrics.stableMinutes,
      lightMinutes = metrics.restlessMinutes,
      awakeMinutes = metrics.awakeMinutes,
      compareText = buildCompareText(metrics.recordDurationMinutes, input.previousSession),
      phoneTurnSummary = buildPhoneTurnSummary(metrics.phoneUsageCount, metrics.signalCoverage),
      noiseSummary = buildNoiseSummary(metrics.noiseEventCount, metrics.noiseSignalCoverage),
      playRecordSummary = buildPlayRecordSummary(input.session),
      healthSummary = buildHealthSummary(score, metrics, decision.scoreAvailable, window.sleepOnsetDetected),
      wakeUpCount = metrics.wakeUpCount,
      phoneUsageCount = metrics.phoneUsageCount,
      noiseEventCount = metrics.noiseEventCount,
      avgNoiseDb = metrics.avgNoiseDb,
      maxNoiseDb = metrics.maxNoiseDb,
      motionEventCount = metrics.motionEventCount,
      signalCoverage = metrics.signalCoverage,
      stableAssessmentCoverage = metrics.stableAssessmentCoverage,
      sleepOnsetDetected = window.sleepOnsetDetected,
      unknownMinutes = metrics.unknownMinutes,
      validSignalMinutes = metrics.validSignalMinutes,
      bedCoupledMinutes = metrics.bedCoupledMinutes,
      maxSignalGapMinutes = metrics.maxSignalGapMinutes,
      timezone = zoneId.id,
      localSleepDate = dateKey,
    )
  }

  /**
   * Low coverage is checked first, so it overrides both the nap and the score branches. For
   * example, a nap with coverage 0.15 gets the low-signal text, and a 15-minute nap gets the
   * short-relaxation text whether or not onset was detected. For a full night, a score of 80 falls
   * into the "good" band (78..87).
   */
  private fun buildSummary(
    score: Int,
    metrics: SleepMetrics,
    scoreAvailable: Boolean,
    sleepOnsetDetected: Boolean,
  ): String {
    if (metrics.signalCoverage < 0.20f) {
      return "本次有效监测信号不足，仅保留记录时长与可确认事件。"
    }
    if (metrics.isNap) {
      return when {
        metrics.recordDurationMinutes < 20 -> "已保存为短暂放松记录；达到 20 分钟后可生成包含更多指标的小睡报告。"
        !sleepOnsetDetected -> "本次未可靠检测到入睡，已保存为小酣尝试，可查看记录时长与环境信息。"
        metrics.sleepMinutes <= 45 -> "本次可确认小酣时长较短，可查看环境声与手机干扰记录。"
        metrics.sleepMinutes < 90 -> "本次为较长小酣，可结合醒后感受判断是否适合自己。"
        else -> "本次可确认小酣超过 90 分钟，可继续观察它是否与晚间入睡时间变化同时出现。"
      }
    }
    if (!scoreAvailable) {
      return "已生成本次睡眠概览；记录更完整后会提供综合评分和长期趋势。"
    }
    return when {
      score >= 88 -> "本次基于有效监测数据计算的综合评分较高。"
      score >= 78 -> "本次基于有效监测数据计算的综合评分良好。"
      score >= 65 -> "本次综合评分一般，可重点查看时长与清醒片段。"
      else -> "本次综合评分较低，可优先查看睡眠时长、清醒片段和监测质量。"
    }
  }

  /**
   * Compares this session's record duration with the previous session's durationMinutes. For
   * example, 420 against 400 gives a diff of 20 and the "多 20 分钟" text, and 380 against 400 prints
   * the absolute value, 20.
   */
  private fun buildCompareText(currentDurationMinutes: Int, previous: SleepSessionEntity?): String? {
    if (previous == null) return null
    val diff = currentDurationMinutes - previous.durationMinutes
    return when {
      diff > 0 -> "本次记录时长较上次多 $diff 分钟"
      diff < 0 -> "本次记录时长较上次少 ${-diff} 分钟"
      else -> "本次记录时长与上次持平"
    }
  }

  /**
   * Detected events are reported whatever the coverage. With zero events, a coverage below 0.5
   * produces a hedged text, so that gaps in the data are not read as "no phone use".
   */
  private fun buildPhoneTurnSummary(phoneUsageCount: Int, signalCoverage: Float): String {
    if (phoneUsageCount > 0) {
      return if (phoneUsageCount == 1) "检测到 1 次明显的翻看手机事件。"
      else "检测到 $phoneUsageCount 次明显的翻看手机事件，可以和清醒时间轴一起查看。"
    }
    return if (signalCoverage < 0.50f) "有数据的时段里没有记录到明显翻看手机；没有数据的时段不下结论。"
    else "未检测到明显的翻看手机事件。"
  }

  /**
   * Coverage is checked before the count, so zero events with under 20% noise coverage is not
   * described as quiet. Counts of 1 or 2 give the "few" text, and 3 or more give the "many" text.
   */
  private fun buildNoiseSummary(
    noiseEventCount: Int,
    noiseCoverage: Float,
  ): String {
    if (noiseCoverage < 0.20f) return "环境声音有效样本较少，未将缺失数据判断为安静。"
    return when {
      noiseEventCount <= 0 -> "有声音数据的时段未记录到明显声级波动。"
      noiseEventCount <= 2 -> "有声音数据的时段记录到少量声级波动。"
      else -> "有声音数据的时段记录到多次声级或声音事件波动，可与睡眠时间轴对照查看。"
    }
  }

  /**
   * A blank title is treated the same as a null title.
   */
  private fun buildPlayRecordSummary(session: SleepSessionEntity): String {
    return if (!session.contentTitle.isNullOrBlank()) {
      "本次助眠内容：${session.contentTitle}"
    } else {
      "本次睡眠未播放助眠内容"
    }
  }

  /**
   * The first matching branch wins. The awake-versus-stable check comes before the score >= 70
   * check, so a score of 75 with 60 awake minutes and 50 stable minutes gets the awake-periods
   * text. The thresholds here (88 and 70) differ from those in buildSummary (88, 78 and 65).
   */
  private fun buildHealthSummary(
    score: Int,
    metrics: SleepMetrics,
    scoreAvailable: Boolean,
    sleepOnsetDetected: Boolean,
  ): String {
    return when {
      metrics.signalCoverage < 0.20f -> "这次能用的监测数据较少。下次把手机平放在床垫或枕边，并尽量保持监测持续运行，会得到更完整的报告。"
      metrics.isNap && !sleepOnsetDetected -> "本次为小酣尝试，未可靠检测到入睡；不会计入有效小酣次数或夜间趋势。"
      metrics.isNap -> "小酣报告用于观察时长、安静程度与环境干扰，不与夜间睡眠评分比较。"
      !scoreAvailable -> "这次先展示能确认的睡眠和环境信息；继续完整监测后，再提供综合评分和长期趋势。"
      score >= 88 -> "本次符合完整报告条件，综合评分较高；实际恢复感仍以你的主观感受为准。"
      metrics.awakeMinutes >= metrics.stableMinutes -> "这次检测到的清醒时段较多，可以从时间轴看看主要发生在什么时候。"
      score >= 70 -> "本次综合指标处于中等以上，可继续积累同口径记录观察趋势。"
      else -> "本次综合指标偏低，可重点查看睡眠时长、清醒片段和监测质量。"
    }
  }
}

/**
 * All values are in milliseconds. For example, 30_000 is 30 s, and SAMPLE_CARRY_FORWARD_MS of
 * 195_000 equals 6.5 epochs of EPOCH_MS.
 */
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
 * Clamped so that an epoch whose end precedes its start contributes 0 instead of a negative span.
 */
internal fun SleepEpoch.durationMillis(): Long =
    (endMillis - startMillis).coerceAtLeast(0L)

// Phone use, a moving phone, or fresh strong motion all count as clear signs of being awake.
internal fun SleepEpoch.hasStrongWakeEvidence(): Boolean =
    phoneUsed ||
        phonePlacementQuality == PhonePlacementQuality.IN_HAND_OR_MOVING ||
        (hasFreshMotionSignal && (motionLevel ?: 0) >= 82)

/**
 * Inferred sleep counts as sleep here, but AWAKE, UNKNOWN and a missing stage do not.
 */
internal fun EpochStage?.isSleepLike(): Boolean =
    this == EpochStage.STABLE || this == EpochStage.RESTLESS || this == EpochStage.INFERRED_SLEEP

/**
 * Matches "置信度", optional whitespace, then one to three digits followed by '%'.
 */
private val confidencePercentRegex = Regex("置信度\\s*(\\d{1,3})%")

private val motionFreshRegex = Regex("motionFresh=(true|false)", RegexOption.IGNORE_CASE)

private val noiseFreshRegex = Regex("noiseFresh=(true|false)", RegexOption.IGNORE_CASE)

private val placementRegex = Regex("放置=([A-Z_]+)")

/**
 * Returns a fraction. "置信度 85%" gives 0.85, "置信度150%" is clamped to 100 and gives 1.0, and a null
 * note or no match gives null.
 */
internal fun String?.extractConfidencePercent(): Float? =
    confidencePercentRegex.find(orEmpty())
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
        ?.coerceIn(0, 100)
        ?.div(100f)

/**
 * An unrecognised key returns null before any matching happens. A null note becomes an empty
 * string, finds no match and yields null. Matching ignores case, so "motionFresh=TRUE" gives true.
 */
internal fun String?.extractSignalFreshness(key: String): Boolean? {
    val regex = when (key) {
        "motionFresh" -> motionFreshRegex
        "noiseFresh" -> noiseFreshRegex
        else -> return null
    }
    val text = orEmpty()
    return regex.find(text)?.groupValues?.getOrNull(1)?.equals("true", ignoreCase = true)
}

/**
 * The regex only captures uppercase letters and underscores. A captured name that is not a
 * PhonePlacementQuality constant makes valueOf throw, and runCatching turns that into null.
 */
internal fun String?.extractPlacementQuality(): PhonePlacementQuality? =
    placementRegex.find(orEmpty())
        ?.let { match -> runCatching { PhonePlacementQuality.valueOf(match.groupValues[1]) }.getOrNull() }

/**
 * A positive measured dB always wins and is clamped to 140. Otherwise the coarse level label
 * supplies a fixed value, for example noiseDb 0 with "NORMAL" gives 37. A result of 0 means
 * neither source had a value.
 */
internal fun SleepMonitorSampleEntity.resolveNoiseDb(): Int =
    when {
        noiseDb > 0 -> noiseDb.coerceIn(0, 140)
        noiseLevel == "QUIET" -> 28
        noiseLevel == "NORMAL" -> 37
        noiseLevel == "NOISY" -> 58
        else -> 0
    }

/**
 * The label is trimmed and uppercased first, so " light " maps to RESTLESS. A null or unrecognised
 * label becomes UNKNOWN, not AWAKE.
 */
internal fun String?.normalizedStage(): EpochStage =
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
 * A blank note is never low confidence. The freshness rule needs both noiseFresh=false and
 * motionFresh=false; either one alone does not count.
 */
internal fun String?.isLowConfidenceNote(): Boolean {
    val text = orEmpty()
    if (text.isBlank()) return false
    return text.contains("LOW_CONFIDENCE", ignoreCase = true) ||
        text.contains("RULE_BASED_FALLBACK", ignoreCase = true) ||
        (text.contains("noiseFresh=false", ignoreCase = true) && text.contains("motionFresh=false", ignoreCase = true))
}

/**
 * Uses floor division, so 90_000 ms gives 1 minute, and a reversed range gives 0.
 */
internal fun minutesBetween(startMillis: Long, endMillis: Long): Int =
    ((endMillis - startMillis).coerceAtLeast(0L) / 60_000L).toInt().coerceAtLeast(0)
