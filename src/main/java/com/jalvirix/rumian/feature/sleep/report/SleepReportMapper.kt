/*
 * Turns one stored sleep report, its optional session, monitor samples, gaps, audio events and
 * ritual records into the report screen state. map resolves a record window from session times or
 * the report's sleep and wake times, keeps samples and overlapping audio events inside it, and
 * every section is built from those filtered lists. The stage timeline is cut into fixed buckets,
 * smoothed, has short bounded gaps relabelled, then merged into proportional segments. Report
 * coverage, onset and stability flags decide which figures appear as numbers and which as
 * placeholders, and sample notes are parsed for freshness, calibration, confidence and capture
 * mode.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioRetentionPolicy
import com.jalvirix.rumian.capability.sleepmonitor.audio.YamnetLabelCatalog
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import java.io.File
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min

private const val MAX_VISUAL_INFERRED_SLEEP_GAP_MS = 120_000L

/**
 * Gaps shorter than this (30 seconds) after clipping to the record window are dropped in
 * buildCycleSegments, so they never mark a bucket as an explicit gap.
 */
private const val MIN_DISPLAY_GAP_MS = 30_000L

/**
 * A bucket uses the latest sample at or before its end only if that sample is at most 90 seconds
 * older than the bucket end; otherwise the bucket is undetected. With two-minute buckets, a sample
 * at a bucket's start is 120 seconds old at its end and does not cover it, so the sample must fall
 * in the last 90 seconds.
 */
private const val SAMPLE_CARRY_FORWARD_MS = 90_000L

/**
 * Captures one to three digits before a percent sign, after a fixed prefix and optional
 * whitespace; extractInferenceConfidence clamps the captured value to 0..100 and divides it by
 * 100.
 */
private val INFERENCE_CONFIDENCE_REGEX = Regex("\u7f6e\u4fe1\u5ea6\\s*(\\d{1,3})%")

/**
 * Reads a motionFresh=true/false flag from a sample note, ignoring case; when the flag is absent
 * callers get null and fall back to the motion level.
 */
private val MOTION_FRESH_NOTE_REGEX = Regex("motionFresh=(true|false)", RegexOption.IGNORE_CASE)

/**
 * A noiseFresh=false match makes hasReportableNoise reject the sample, which removes it from every
 * noise statistic, chart point and noise text.
 */
private val NOISE_FRESH_NOTE_REGEX = Regex("noiseFresh=(true|false)", RegexOption.IGNORE_CASE)

/**
 * map checks how many reportable noise samples carry noiseCalibrated=true to choose between the
 * calibrated, partly calibrated and estimated source labels.
 */
private val NOISE_CALIBRATED_NOTE_REGEX = Regex("noiseCalibrated=(true|false)", RegexOption.IGNORE_CASE)

/**
 * Stateless mapper whose helpers recompute what they need from their arguments;
 * resolveRecordWindow is called again by several builders with the same session and report, so the
 * timeline, chart points and time labels all share one window.
 */
object SleepReportMapper {
    // Samples are sorted and clipped to the inclusive record window, and audio events are kept
    // when they overlap the window at all, then passed through the retention policy. Every section
    // reads those filtered lists. Gaps and ritual records are passed on unclipped;
    // buildCycleSegments clips gaps itself.
    fun map(
        report: SleepReportEntity,
        session: SleepSessionEntity?,
        samples: List<SleepMonitorSampleEntity>,
        gaps: List<SleepMonitorGapEntity> = emptyList(),
        audioEvents: List<SleepAudioEventEntity>,
        ritualRecords: List<SleepRitualRecordEntity> = emptyList()
    ): SleepReportContract.UiState {
        // Sorting before filtering keeps windowSamples in time order, which
        // buildPlayRecordCountText needs to count playback runs correctly.
        val sampleTimeline = samples.sortedBy { it.sampleTimeMillis }
        val recordWindow = resolveRecordWindow(session = session, report = report)
        val startMillis = recordWindow.startMillis
        val endMillis = recordWindow.endMillis
        // Both bounds are inclusive, so a sample exactly at endMillis is kept; buildCycleSegments
        // assigns such a sample to the last bucket.
        val windowSamples = sampleTimeline.filter { sample ->
            sample.sampleTimeMillis in startMillis..endMillis
        }
        // An event passes if any part of it overlaps the window. For example, an event from 5
        // minutes before start to 2 minutes after start is kept. Only then is the retention policy
        // applied.
        val retainedAudioEvents = SleepAudioRetentionPolicy.selectForReport(
            audioEvents.filter { event ->
                event.startTimeMillis <= endMillis && event.endTimeMillis >= startMillis
            }
        )
        // When the stored zone id cannot be parsed, the device default zone is used; every clock,
        // date and event time text uses this zone.
        val timeZone = resolveTimeZone(report.timezone)
        val soundEvents = retainedAudioEvents.map { event ->
            toAudioEventUi(event, timeZone)
        }
        val cycleSegments = buildCycleSegments(
            samples = windowSamples,
            gaps = gaps,
            session = session,
            report = report
        )
        // Coverage percent is clamped to 0..100 and then scaled, so 73 becomes 0.73 and an
        // out-of-range 140 becomes 1.0.
        val detectionCoverage = report.signalCoveragePercent.coerceIn(0, 100) / 100f
        // There are three display tiers. Awake figures need at least 50 % coverage outside SESSION
        // reports. Light sleep, total, fall-asleep and efficiency also need a detected onset. Deep
        // sleep needs onset plus stableMetricAvailable, whatever the coverage is.
        val hasEnoughCoverageForConfirmedSegments =
            report.reportLevel != "SESSION" && detectionCoverage >= 0.5f
        val showRecordedSegments =
            hasEnoughCoverageForConfirmedSegments && report.sleepOnsetDetected
        val allowQuantifiedStageDurations =
            report.sleepOnsetDetected && report.stableMetricAvailable

        // The two minute counts come from the merged segments' width factors for types 3 and 4,
        // not from report fields, so the summary text matches the drawn timeline.
        val cycleSummary = buildCycleSummaryText(
            report = report,
            session = session,
            samples = windowSamples,
            undetectedMinutes = computeUndetectedMinutes(
                segments = cycleSegments,
                window = recordWindow,
                type = 3
            ),
            inferredSleepMinutes = computeUndetectedMinutes(
                segments = cycleSegments,
                window = recordWindow,
                type = 4
            ),
            detectionCoverage = detectionCoverage
        )
        val cycleTimeLabels = buildCycleTimeLabels(
            session = session,
            report = report,
            timeZone = timeZone
        )
        val phoneTurnText = buildPhoneTurnText(
            samples = windowSamples,
            report = report
        )
        // Only samples that pass hasReportableNoise reach the noise texts and statistics, so
        // samples flagged noiseFresh=false, or with no dB and no known level, are left out rather
        // than counted as quiet.
        val environmentNoiseText = buildEnvironmentNoiseText(
            samples = windowSamples.filter(::hasReportableNoise),
            report = report
        )
        val soundMonitorText = buildSoundMonitorText(
            audioEvents = retainedAudioEvents,
            samples = windowSamples,
            report = report
        )
        val soundSubText = buildSoundSubText(audioEvents = retainedAudioEvents)
        val playRecordText = buildPlayRecordText(
            session = session,
            samples = windowSamples,
            report = report
        )
        val playRecordCountText = buildPlayRecordCountText(samples = windowSamples)
        val ritualSteps = buildRitualSteps(records = ritualRecords)
        val ritualUseTime = buildRitualUseTime(records = ritualRecords)
        val ritualDesc = buildRitualDesc(records = ritualRecords)
        val healthExperiment = buildWeeklyTeaser(report = report, samples = windowSamples)
        val healthInterpretation = SleepHealthAnalyzer.analyze(report, windowSamples, retainedAudioEvents)
        // Counts whole minutes of the record window, truncated. For example, 7 h 59 min 50 s gives
        // 479.
        val recordMinutes = ((endMillis - startMillis).coerceAtLeast(0L) / 60000L).toInt()
        // Clamps stage minutes against the window length, so deep plus light never exceed sleep
        // and awake fills at most the remainder.
        val stageMinutes = normalizeStageMinutesForDisplay(
            deepMinutes = report.deepMinutes,
            lightMinutes = report.lightMinutes,
            awakeMinutes = report.awakeMinutes,
            sleepMinutes = report.durationMinutes,
            totalMinutes = recordMinutes
        )
        val deepMetric = formatDurationMetric(stageMinutes.deep)
        val lightMetric = formatDurationMetric(stageMinutes.light)
        val awakeMetric = formatDurationMetric(stageMinutes.awake)
        // Total uses the report's raw durationMinutes rather than the window-capped sleep value
        // used for the stage split.
        val totalMetric = formatDurationMetric(report.durationMinutes)

        // Deep and light ratios divide by the report's durationMinutes. For example, 120 deep
        // minutes over 400 gives 0.30, which is stableSleepHint's middle tier. A zero duration
        // yields 0 instead of dividing by zero.
        val sleepRatio = if (report.durationMinutes > 0) {
            stageMinutes.deep.toFloat() / report.durationMinutes.toFloat()
        } else {
            0f
        }
        val restlessRatio = if (report.durationMinutes > 0) {
            stageMinutes.light.toFloat() / report.durationMinutes.toFloat()
        } else {
            0f
        }
        // The awake ratio divides by the whole record window instead of sleep duration. For
        // example, 96 awake minutes in a 480-minute window gives 0.20, which reaches
        // awakeSleepHint's top tier.
        val artificialHintRatio = if (recordMinutes > 0) {
            stageMinutes.awake.toFloat() / recordMinutes.toFloat()
        } else {
            0f
        }
        // The first matching branch wins. Naps are labelled before score availability is checked,
        // and the score thresholds apply only when scoreAvailable is true; for example, a score of
        // 80 lands in the >= 78 branch.
        val summaryLabel = when {
            report.mode.equals("NAP", ignoreCase = true) && !report.sleepOnsetDetected -> "本次小睡记录"
            report.mode.equals("NAP", ignoreCase = true) -> "本次小睡概览"
            !report.scoreAvailable -> if (report.reportLevel == "SESSION") "本次睡眠记录" else "本次睡眠概览"
            report.score >= 88 -> "这晚整体表现较好"
            report.score >= 78 -> "这晚整体表现不错"
            report.score >= 65 -> "这晚整体表现一般"
            else -> "这晚有一些值得关注的地方"
        }
        val qualityText = buildDataQualityText(report)
        // Sums each retained event's start-to-end span, clamped at zero, rather than
        // clipDurationMs, so events without a saved clip still count.
        val totalSoundDurationMs = retainedAudioEvents.sumOf(::eventDurationMs)
        // A peak of zero, which includes the no-event case, is rendered as a dash below.
        val maxSoundLevel = retainedAudioEvents.maxOfOrNull { it.peakLevelDb } ?: 0
        val noisePoints = buildNoisePoints(
            samples = windowSamples.filter(::hasReportableNoise),
            session = session,
            report = report
        )
        val noiseTimeLabels = buildNoiseTimeLabels(
            session = session,
            report = report,
            timeZone = timeZone
        )
        // The average and maximum dB texts and the comfort label are shown only when this is true;
        // otherwise they fall back to placeholders.
        val shouldRenderNoiseChart = windowSamples.any(::hasReportableNoise) || noisePoints.isNotEmpty()
        val averageNoiseDb = computeAverageNoiseDb(windowSamples.filter(::hasReportableNoise))
        val maxNoiseDb = computeMaxNoiseDb(windowSamples.filter(::hasReportableNoise))
        val averageNoiseLabel = mapNoiseComfortText(averageNoiseDb)
        // A missing or false noiseCalibrated value both count as uncalibrated. allNoiseCalibrated
        // also needs a non-empty list, so having no samples never reads as fully calibrated.
        val noiseCalibratedFlags = windowSamples.filter(::hasReportableNoise)
            .map { sample -> extractFreshness(sample.note, "noiseCalibrated") == true }
        val allNoiseCalibrated = noiseCalibratedFlags.isNotEmpty() && noiseCalibratedFlags.all { it }
        val anyNoiseCalibrated = noiseCalibratedFlags.any { it }
        val allNoiseSamples = windowSamples.filter(::hasReportableNoise)
        // Capture modes are read with extractNoteValue, which only matches the key at the note
        // start or after ·, |, ; or whitespace.
        val speakerLimitedFlag = allNoiseSamples
            .mapNotNull { sample -> extractNoteValue(sample.note, "noiseCaptureMode") }
            .any { it.equals("SPEAKER_LIMITED", ignoreCase = true) }
        val speakerAecFlag = allNoiseSamples
            .mapNotNull { sample -> extractNoteValue(sample.note, "noiseCaptureMode") }
            .any { it.equals("SPEAKER_AEC", ignoreCase = true) }
        // Order matters: a single SPEAKER_LIMITED sample outranks SPEAKER_AEC and any calibration
        // state.
        val noiseSourceLabel = when {
            speakerLimitedFlag -> "手机麦克风估算 · 已尽量排除本机播放"
            speakerAecFlag -> "手机麦克风估算 · 已做播放声抑制"
            allNoiseCalibrated -> "手机麦克风测得"
            anyNoiseCalibrated -> "手机麦克风测得 · 部分为估算"
            else -> "手机麦克风估算"
        }

        // Sleep and wake clock and date fields are formatted only when onset was detected;
        // otherwise fixed placeholders are shown.
        return SleepReportContract.UiState(
            reportId = report.id,
            sessionId = report.sessionId,

            isLoading = false,

            score = report.score,
            scoreAvailable = report.scoreAvailable,
            sleepScoreLabel = summaryLabel,
            dataQualityText = qualityText,
            sleepTimeText = if (report.sleepOnsetDetected) {
                formatClockTime(report.fellAsleepAtMillis, timeZone)
            } else "--:--",
            sleepDateText = if (report.sleepOnsetDetected) {
                formatDate(report.fellAsleepAtMillis, timeZone)
            } else "----.--.--",
            wakeTimeText = if (report.sleepOnsetDetected) {
                formatClockTime(report.wokeUpAtMillis, timeZone)
            } else "--:--",
            wakeDateText = if (report.sleepOnsetDetected) {
                formatDate(report.wokeUpAtMillis, timeZone)
            } else "----.--.--",
            soundTitle = "声音",
            soundEmptyText = soundMonitorText,
            soundSubText = soundSubText,
            soundActionText = "声音文件仅存于当前设备",
            audioSoundDurationText = formatSoundDurationSummary(totalSoundDurationMs),
            audioSoundCountText = "${retainedAudioEvents.size}段",
            audioSoundPeakDbText = if (maxSoundLevel > 0) "约${maxSoundLevel}dB" else "--",
            audioEvents = soundEvents,
            cycleTitle = "睡眠趋势",
            cycleSegments = cycleSegments,
            cycleSummaryText = cycleSummary,
            cycleTimeLabels = cycleTimeLabels,
            deepSleepMinutes = if (allowQuantifiedStageDurations) stageMinutes.deep else 0,
            lightSleepMinutes = if (showRecordedSegments) stageMinutes.light else 0,
            awakeMinutes = if (hasEnoughCoverageForConfirmedSegments) stageMinutes.awake else 0,
            totalSleepMinutes = if (showRecordedSegments) {
                report.durationMinutes.coerceAtLeast(0)
            } else {
                0
            },
            deepSleepHours = if (allowQuantifiedStageDurations) deepMetric.value else "--",
            deepSleepUnit = if (allowQuantifiedStageDurations) deepMetric.unit else "",
            lightSleepHours = if (showRecordedSegments) lightMetric.value else "--",
            lightSleepUnit = if (showRecordedSegments) lightMetric.unit else "",
            awakeDreamHours = if (hasEnoughCoverageForConfirmedSegments) awakeMetric.value else "--",
            awakeDreamUnit = if (hasEnoughCoverageForConfirmedSegments) awakeMetric.unit else "",
            deepSleepHint = when {
                // Without quantified durations the generic placeholder is shown. With them but
                // under 50 % coverage, a hint to read only the monitored stable periods is shown
                // instead of the ratio tier.
                !allowQuantifiedStageDurations -> "这次还不足以判断"
                !hasEnoughCoverageForConfirmedSegments -> "只参考已监测到的平稳时段"
                else -> stableSleepHint(sleepRatio)
            },
            lightSleepHint = if (showRecordedSegments) {
                restlessSleepHint(restlessRatio)
            } else {
                "这次还不足以判断"
            },
            awakeDreamHint = if (hasEnoughCoverageForConfirmedSegments) {
                awakeSleepHint(stageMinutes.awake, artificialHintRatio)
            } else {
                "这次还不足以判断"
            },
            totalSleepHours = if (showRecordedSegments) totalMetric.value else "--",
            totalSleepUnit = if (showRecordedSegments) totalMetric.unit else "",
            totalSleepHint = if (showRecordedSegments) {
                // Counts reported sleep minutes not covered by the normalized deep plus light. For
                // example, duration 420 with deep 90 and light 300 leaves 30, and any positive
                // remainder replaces the duration band hint.
                val undetectedMinutes = (report.durationMinutes - stageMinutes.deep - stageMinutes.light)
                    .coerceAtLeast(0)
                if (undetectedMinutes > 0) {
                    "其中约${undetectedMinutes}分钟由前后睡眠状态推测"
                } else {
                    totalSleepHint(
                        sleepMinutes = report.durationMinutes,
                        isNap = report.mode.equals("NAP", ignoreCase = true)
                    )
                }
            } else {
                "这次还不足以估算"
            },
            fallAsleepMinutes = if (showRecordedSegments) {
                "${report.fallAsleepMinutes}"
            } else {
                "--"
            },
            fallAsleepHint = if (showRecordedSegments) {
                fallAsleepHint(report.fallAsleepMinutes)
            } else {
                "未可靠识别入睡"
            },
            sleepEfficiency = if (showRecordedSegments) {
                "${report.sleepEfficiency}"
            } else {
                "--"
            },
            sleepEfficiencyHint = if (showRecordedSegments) {
                sleepEfficiencyHint(report.sleepEfficiency)
            } else {
                "未可靠识别入睡"
            },
            phoneTurnTitle = "翻看手机",
            phoneTurnText = phoneTurnText,
            environmentNoiseTitle = "环境声级",
            environmentNoiseEmptyText = environmentNoiseText,
            environmentNoiseActionText = noiseSourceLabel,
            environmentNoisePoints = noisePoints,
            environmentNoiseTimeLabels = noiseTimeLabels,
            environmentNoiseAverageDbText = if (shouldRenderNoiseChart) "$averageNoiseDb dB(A)" else "--",
            environmentNoiseMaxDbText = if (shouldRenderNoiseChart) "$maxNoiseDb dB(A)" else "--",
            healthTitle = healthInterpretation.title,
            healthSubTitle = healthInterpretation.subTitle,
            healthDescription = healthInterpretation.summary,
            healthAdvice = healthInterpretation.mainAdvice,
            healthItems = healthInterpretation.items,
            healthDisclaimer = healthInterpretation.disclaimer,
            environmentNoiseComfortText = if (shouldRenderNoiseChart) averageNoiseLabel else "暂无数据",
            playRecordTitle = "播放记录",
            playRecordText = playRecordText,
            playRecordCountText = playRecordCountText,
            ritualTitle = "睡前仪式",
            ritualUseTime = ritualUseTime,
            ritualDesc = ritualDesc,
            ritualSteps = ritualSteps,
            weeklyTeaserText = healthExperiment
        )
    }

    // ────────────── 声音事件转换 ──────────────

    private fun toAudioEventUi(event: SleepAudioEventEntity, timeZone: TimeZone): SleepReportContract.AudioEventUi {
        // Label lookup order is an explicit zhLabel in the note, then a non-negative index
        // resolved through YamnetLabelCatalog, then a generic fallback label.
        val zhLabel = yamnetZhLabelOrNull(event.note)
            ?: yamnetIndexOrNull(event.note)?.let { YamnetLabelCatalog.zhLabelByIndex(it) }
            ?: "其他声音"
        // Prefers the recorded clip length. When that is zero or negative, the event's
        // start-to-end span is used instead, and formatDurationText still shows at least 1 second.
        val durationMs = if (event.clipDurationMs > 0L) event.clipDurationMs else eventDurationMs(event)
        // 只有大于 WAV 文件头（44 字节）的录音文件才可回放
        val playable = event.clipFilePath
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let(::File)
            ?.takeIf { it.isFile && it.length() > 44L }
            ?.absolutePath
        // Delete is always offered, while play is offered only when a playable path was resolved
        // above.
        return SleepReportContract.AudioEventUi(
            id = event.id,
            typeLabel = zhLabel,
            timeText = formatAudioEventTime(event.startTimeMillis, timeZone),
            durationText = formatDurationText(durationMs),
            clipFilePath = playable,
            canPlay = playable != null,
            canDelete = true
        )
    }

    private fun yamnetZhLabelOrNull(note: String?): String? {
        return yamnetNoteValue(note, "zhLabel")?.takeIf { it.isNotBlank() }
    }

    // Negative or non-numeric index values yield null, so the label falls through to the fallback.
    private fun yamnetIndexOrNull(note: String?): Int? {
        return yamnetNoteValue(note, "index")?.toIntOrNull()?.takeIf { it >= 0 }
    }

    // Splits the note on |, ; or newline and takes the first part that starts with key= (ignoring
    // case). It returns the text after the first =, trimmed and stripped of one enclosing pair of
    // double and then single quotes. For example, a|zhLabel="x" with key zhLabel gives x. A null
    // or blank note gives null.
    private fun yamnetNoteValue(note: String?, key: String): String? {
        val raw = note?.trim()
        if (raw.isNullOrBlank()) return null
        return raw.split('|', ';', '\n').asSequence()
            .map { it.trim() }
            .firstOrNull { it.startsWith("$key=", ignoreCase = true) }
            ?.substringAfter('=')
            ?.trim()
            ?.removeSurrounding("\"")
            ?.removeSurrounding("'")
    }

    // With no events, the text defers to noise samples. Otherwise it counts events whose clip path
    // is non-blank, whose clipDurationMs is positive and whose file is larger than 44 bytes, and
    // reports all, some or none as playable. This check does not trim the path and also needs a
    // positive clip duration, so its count can differ from the canPlay flags set in
    // toAudioEventUi.
    private fun buildSoundMonitorText(
        audioEvents: List<SleepAudioEventEntity>,
        samples: List<SleepMonitorSampleEntity>,
        report: SleepReportEntity
    ): String {
        if (audioEvents.isEmpty()) {
            return buildFallbackSoundText(samples, report)
        }
        val recordedCount = audioEvents.count {
            val file = it.clipFilePath?.takeIf(String::isNotBlank)?.let(::File)
            file != null &&
                it.clipDurationMs > 0L &&
                file.isFile &&
                file.length() > 44L
        }
        return when {
            recordedCount == audioEvents.size ->
                "本次识别到 ${audioEvents.size} 条声音事件，均已保存为可回放片段。"
            recordedCount > 0 ->
                "本次识别到 ${audioEvents.size} 条声音事件，其中 $recordedCount 条可回放。"
            else ->
                "本次识别到 ${audioEvents.size} 条声音事件，未保存录音片段。"
        }
    }

    private fun buildSoundSubText(audioEvents: List<SleepAudioEventEntity>): String {
        return ""
    }

    // Without reportable noise samples, the text depends on whether the report still holds summary
    // dB values. With samples, the quiet share is tested before the noisy share. For example, 7
    // QUIET and 3 NOISY out of 10 gives quiet 0.7, which wins even though noisy is 0.3.
    private fun buildFallbackSoundText(
        samples: List<SleepMonitorSampleEntity>,
        report: SleepReportEntity
    ): String {
        val noiseSamples = samples.filter(::hasReportableNoise)
        if (noiseSamples.isEmpty()) {
            return if (report.avgNoiseDb > 0 || report.maxNoiseDb > 0) {
                "本次仅保留了汇总声音数据，没有可展示的声音片段。"
            } else {
                "本次环境声音数据不足，未将缺失数据判断为安静。"
            }
        }

        val loudRatio = noiseSamples.count { it.noiseLevel == "NOISY" } / noiseSamples.size.toFloat()
        val quietRatio = noiseSamples.count { it.noiseLevel == "QUIET" } / noiseSamples.size.toFloat()
        return when {
            quietRatio >= 0.65f -> "有声音数据的时段整体偏安静。"
            loudRatio >= 0.35f -> "有声音数据的时段波动偏多，可能影响睡眠连续性。"
            else -> "有声音数据的时段整体中等，偶有波动。"
        }
    }

    // Recognised quality reason codes take priority; only an unrecognised or absent code falls
    // back to the text for the quality grade.
    private fun buildDataQualityText(report: SleepReportEntity): String {
        when (report.qualityReasonCode) {
            "SLEEP_ONSET_NOT_DETECTED" -> return "没有确认到持续入睡 · 先展示记录与声音"
            "SIGNAL_COVERAGE_INSUFFICIENT" -> return "这次数据较少 · 只展示确定记录到的内容"
            "RECORD_UNDER_90_MINUTES" -> return "记录时间较短 · 先看这次睡眠概览"
            "BED_COUPLING_INSUFFICIENT" -> return "手机没有稳定感知到床面活动 · 部分睡眠指标暂不显示"
            "SLEEP_DURATION_UNDER_60_MINUTES" -> return "确认到的睡眠较短 · 暂不提供整晚评分"
            "SIGNAL_GAP_TOO_LONG" -> return "监测中途有较长中断 · 中断时段不会算进结果"
            "SIGNAL_COVERAGE_LOW" -> return "这次数据不够完整 · 结果适合看大致趋势"
        }
        return when (report.qualityGrade) {
            "HIGH" -> "报告可信度较高 · 数据较完整"
            "MEDIUM" -> "报告可信度良好 · 可以作为这晚的参考"
            "LOW" -> "这次数据较少 · 只展示能确认的部分"
            else -> "数据不足 · 已保留能确认的记录"
        }
    }

    // Walks the record window in fixed buckets and gives each bucket the stage of the latest
    // sample at or before its end, provided that sample is recent enough and no gap intervenes;
    // otherwise the bucket gets type 3. The buckets are then smoothed, short type 3 runs bounded
    // by sleep become type 4, and adjacent equal types are merged into width factors. The sample
    // and gap cursors only move forward across buckets.
    private fun buildCycleSegments(
        samples: List<SleepMonitorSampleEntity>,
        gaps: List<SleepMonitorGapEntity>,
        session: SleepSessionEntity?,
        report: SleepReportEntity
    ): List<SleepReportContract.SleepStageSegmentUi> {
        val recordWindow = resolveRecordWindow(session = session, report = report)
        val startMillis = recordWindow.startMillis
        val endMillis = recordWindow.endMillis
        // Floored at 1 ms so the factor divisions later never divide by zero. A zero-length window
        // still yields no buckets, because the loop needs cursor < endMillis, and merging then
        // returns an empty list.
        val totalDurationMs = (endMillis - startMillis).coerceAtLeast(1L)
        val bucketMs = chooseCycleBucketMs(totalDurationMs)
        // Sorted by time and then id, so samples sharing a timestamp are consumed in a fixed order
        // and the one with the highest id becomes the active sample.
        val sampleTimeline = samples.sortedWith(
            compareBy<SleepMonitorSampleEntity> { it.sampleTimeMillis }.thenBy { it.id }
        )
        // Each gap is clipped to the window, and an open gap with no end runs to the window end.
        // Clipped gaps that are empty or under 30 seconds are dropped. For example, a gap from 10
        // s before start to 20 s after start clips to 20 s and is discarded.
        val gapRanges = gaps
            .mapNotNull { gap ->
                val gapStart = gap.startTimeMillis.coerceIn(startMillis, endMillis)
                val gapEnd = gap.endTimeMillis?.coerceIn(startMillis, endMillis) ?: endMillis
                if (gapEnd <= gapStart || gapEnd - gapStart < MIN_DISPLAY_GAP_MS) {
                    null
                } else {
                    gapStart to gapEnd
                }
            }
            .sortedBy { it.first }

        // This is only a capacity hint; the loop below decides the real number of buckets,
        // including a shorter final bucket when the window is not a multiple of bucketMs.
        val bucketCount = (totalDurationMs / bucketMs).toInt().coerceAtLeast(1)
        val buckets = ArrayList<StageBucket>(bucketCount + 1)
        var cursor = startMillis
        var activeGapIndex = 0
        var activeSampleIndex = 0
        var activeSample: SleepMonitorSampleEntity? = null
        while (cursor < endMillis) {
            // The last bucket is cut at endMillis. For example, a 150-second window with 60-second
            // buckets yields buckets of 60, 60 and 30 seconds.
            val bucketEndExclusive = min(cursor + bucketMs, endMillis)
            // Advances past gaps that end at or before this bucket's start; the gap index never
            // moves back.
            while (activeGapIndex < gapRanges.size && gapRanges[activeGapIndex].second <= cursor) {
                activeGapIndex += 1
            }
            // The bucket counts as an explicit gap when the current gap overlaps [cursor,
            // bucketEnd) at all, even by one millisecond.
            val inExplicitGap = activeGapIndex < gapRanges.size &&
                gapRanges[activeGapIndex].first < bucketEndExclusive &&
                gapRanges[activeGapIndex].second > cursor
            val isLastBucket = bucketEndExclusive == endMillis
            while (activeSampleIndex < sampleTimeline.size) {
                val candidate = sampleTimeline[activeSampleIndex].sampleTimeMillis
                // Consumes every sample before the bucket end. In the last bucket, a sample
                // exactly at endMillis is also taken, matching the inclusive window filter in map.
                // activeSample keeps the last consumed sample across buckets, which is what lets a
                // sample carry forward.
                if (candidate >= bucketEndExclusive && !(isLastBucket && candidate == bucketEndExclusive)) {
                    break
                }
                activeSample = sampleTimeline[activeSampleIndex]
                activeSampleIndex += 1
            }
            val currentSample = activeSample
            // A sample covers the bucket only outside explicit gaps, within
            // SAMPLE_CARRY_FORWARD_MS of the bucket end, and when no gap that starts before this
            // bucket ends after the sample; a sample taken before a gap therefore never carries
            // over it.
            val coveredSample = currentSample?.takeIf { sample ->
                !inExplicitGap &&
                    (bucketEndExclusive - sample.sampleTimeMillis) <= SAMPLE_CARRY_FORWARD_MS &&
                    gapRanges.none { gapRange ->
                        gapRange.first < cursor && gapRange.second > sample.sampleTimeMillis
                    }
            }
            // No covering sample, or one whose note or freshness marks it undetected, gives type
            // 3; otherwise the sample's stage decides the type.
            val type = if (coveredSample == null || isUndetectedSample(coveredSample)) {
                3
            } else {
                toCycleStageType(coveredSample)
            }
            // Wake evidence and the explicit-gap flag are stored on the bucket, so smoothing and
            // gap inference can refuse to overwrite these buckets.
            buckets += StageBucket(
                startMillis = cursor,
                endMillis = bucketEndExclusive,
                type = type,
                strongWakeEvidence = coveredSample?.let(::hasStrongWakeEvidence) ?: false,
                isExplicitGap = inExplicitGap
            )
            cursor = bucketEndExclusive
        }
        // Smoothing runs before inference, so a lone differing bucket is absorbed first, and only
        // then are type 3 runs tested against their neighbours.
        val stabilized = stabilizeCycleBuckets(buckets)
        // Inference is allowed only after a detected onset; without one the start is null and no
        // type 3 bucket becomes type 4.
        val confirmedEntryMillis = report.fellAsleepAtMillis
            .takeIf { report.sleepOnsetDetected }
        val sleepShapedBuckets = inferShortSleepContinuityGaps(
            buckets = stabilized,
            confirmedSleepStartMillis = confirmedEntryMillis
        )
        return mergeStageBuckets(
            buckets = sleepShapedBuckets,
            startMillis = startMillis,
            totalDurationMs = totalDurationMs
        )
    }

    // 入睡后前后都是睡眠的短暂未检测时段（类型 3）标记为“可能仍在睡眠”（类型 4）
    private fun inferShortSleepContinuityGaps(
        buckets: List<StageBucket>,
        confirmedSleepStartMillis: Long?
    ): List<StageBucket> {
        // Needs at least three buckets, because a run must have a neighbour on each side.
        if (buckets.size < 3 || confirmedSleepStartMillis == null) {
            return buckets
        }
        val inferred = buckets.toMutableList()
        // Types 1, 2 and 4 count as sleep; a type 0 bucket next to a run blocks inference for that
        // run.
        val sleepTypes = setOf(1, 2, 4)
        var index = 0
        while (index < inferred.size) {
            if (inferred[index].type != 3) {
                index += 1
                continue
            }
            // Collects the maximal run of consecutive type 3 buckets; index stops on the first
            // bucket after the run.
            val runStart = index
            while (index < inferred.size && inferred[index].type == 3) {
                index += 1
            }
            // run is a view onto inferred. It is only read before the replacement loop runs, and
            // replacing elements does not change the list size.
            val run = inferred.subList(runStart, index)
            val undeterminedMillis = run.sumOf { bucket ->
                (bucket.endMillis - bucket.startMillis).coerceAtLeast(0L)
            }
            val before = inferred.getOrNull(runStart - 1)
            val after = inferred.getOrNull(index)
            val isAfterConfirmedSleep = run.firstOrNull()?.startMillis?.let { runStartMillis ->
                runStartMillis >= confirmedSleepStartMillis
            } == true
            val hasExplicitOrStrongWakeEvidence = run.any { bucket ->
                bucket.isExplicitGap || bucket.strongWakeEvidence
            }
            // Every condition must hold: the run starts at or after the confirmed onset, lasts at
            // most MAX_INFERABLE_SLEEP_CONTINUITY_GAP_MS in total, contains no explicit-gap or
            // strong-wake bucket, and sits between sleep buckets. With one-minute buckets, two
            // missing minutes between light sleep buckets qualify, but three do not.
            val bounded =
                isAfterConfirmedSleep &&
                    undeterminedMillis <= MAX_INFERABLE_SLEEP_CONTINUITY_GAP_MS &&
                    !hasExplicitOrStrongWakeEvidence &&
                    before != null && before.type in sleepTypes &&
                    after != null && after.type in sleepTypes
            if (bounded) {
                for (replaceIndex in runStart until index) {
                    val bucket = inferred[replaceIndex]
                    inferred[replaceIndex] = bucket.copy(type = 4)
                }
            }
        }
        return inferred
    }

    // A sample is undetected if its note contains any of four status markers (ignoring case), or
    // if motion and noise are both stale and the phone was not used. Freshness comes from the note
    // flag when present, otherwise from a positive motionLevel or noiseDb. For example, a sample
    // with no flags, motionLevel 0, noiseDb 0 and phoneUsed false is undetected.
    private fun isUndetectedSample(sample: SleepMonitorSampleEntity): Boolean {
        val note = sample.note.orEmpty()
        val motionFresh = extractFreshness(note, "motionFresh") ?: (sample.motionLevel > 0)
        val noiseFresh = extractFreshness(note, "noiseFresh") ?: (sample.noiseDb > 0)
        return note.contains("UNDETECTED", ignoreCase = true) ||
            note.contains("SAMPLE_TIMEOUT", ignoreCase = true) ||
            note.contains("SENSOR_NO_DATA", ignoreCase = true) ||
            note.contains("SERVICE_STOPPED", ignoreCase = true) ||
            (!motionFresh && !noiseFresh && !sample.phoneUsed)
    }

    // Maps the stage string to a bucket type. Light-like names give 1. Deep-like names give 2 only
    // with confidence of at least 0.6, fresh motion, the GOOD_ON_BED placement marker in the note
    // and motionLevel of at most 24; otherwise they give 3. Wake-like names give 0 when the phone
    // was used, when motion is fresh and at least 82, or when confidence is at least 0.45. Any
    // other name gives 3.
    private fun toCycleStageType(sample: SleepMonitorSampleEntity): Int {
        val normalizedStage = sample.stage.trim().uppercase(Locale.ROOT)
        // A missing confidence defaults to 0.45, which alone satisfies the wake branch but never
        // the deep branch.
        val confidence = extractInferenceConfidence(sample.note) ?: 0.45f
        val motionFresh = extractFreshness(sample.note, "motionFresh") ?: (sample.motionLevel > 0)
        val goodOnBed = sample.note.orEmpty().contains("放置=GOOD_ON_BED", ignoreCase = true)
        return when (normalizedStage) {
            "SHALLOW", "SLEEP_LIGHT", "LIGHT", "RESTLESS" -> 1
            "STABLE", "DEEP", "SLEEP_DEEP", "DEEP_SLEEP" -> {
                if (confidence >= 0.6f && motionFresh && goodOnBed && sample.motionLevel <= 24) 2 else 3
            }
            "WAKING", "WAKE", "AWAKE", "UNSTABLE" -> {
                if (sample.phoneUsed || (motionFresh && sample.motionLevel >= 82) || confidence >= 0.45f) {
                    0
                } else {
                    3
                }
            }
            else -> 3
        }
    }

    // Returns null when the pattern or its digits are absent. A captured 150 clamps to 1.0, and 72
    // becomes 0.72.
    private fun extractInferenceConfidence(note: String?): Float? {
        val match = INFERENCE_CONFIDENCE_REGEX.find(note.orEmpty()) ?: return null
        val percent = match.groupValues.getOrNull(1)?.toIntOrNull() ?: return null
        return percent.coerceIn(0, 100) / 100f
    }

    // Only the three known keys have patterns. Any other key returns null, as does a note without
    // that key, so callers can apply their own fallback.
    private fun extractFreshness(note: String?, key: String): Boolean? {
        val regex = when (key) {
            "motionFresh" -> MOTION_FRESH_NOTE_REGEX
            "noiseFresh" -> NOISE_FRESH_NOTE_REGEX
            "noiseCalibrated" -> NOISE_CALIBRATED_NOTE_REGEX
            else -> return null
        }
        val value = regex.find(note.orEmpty())?.groupValues?.getOrNull(1) ?: return null
        return value.equals("true", ignoreCase = true)
    }

    // Replaces a single bucket whose known type differs from two identical known neighbours with
    // the neighbours' type, so 1,2,1 becomes 1,1,1. Type 3 anywhere in the triple, strong wake
    // evidence and explicit gaps block the change. Neighbours are read from the unmodified input,
    // so 1,2,1,2,1 becomes 1,1,2,1,1, because the middle 1 also sits between two 2s.
    private fun stabilizeCycleBuckets(buckets: List<StageBucket>): List<StageBucket> {
        if (buckets.size < 3) {
            return buckets
        }
        return buckets.mapIndexed { index, bucket ->
            val previous = buckets.getOrNull(index - 1)
            val next = buckets.getOrNull(index + 1)
            val isIsolatedPeak =
                previous != null &&
                    next != null &&
                    previous.type == next.type &&
                    previous.type != 3 &&
                    bucket.type != 3 &&
                    bucket.type != previous.type &&
                    !bucket.strongWakeEvidence &&
                    !bucket.isExplicitGap
            if (isIsolatedPeak) {
                bucket.copy(type = previous.type)
            } else {
                bucket
            }
        }
    }

    // Phone use alone, or fresh motion of 82 or more, counts as strong wake evidence. This
    // protects the bucket from smoothing and its run from inference.
    private fun hasStrongWakeEvidence(sample: SleepMonitorSampleEntity): Boolean {
        val motionFresh = extractFreshness(sample.note, "motionFresh") ?: (sample.motionLevel > 0)
        return sample.phoneUsed || (motionFresh && sample.motionLevel >= 82)
    }

    // Joins consecutive buckets of the same type that touch end to start, then converts each into
    // start and width fractions of the window. Width is floored at 0.001 so tiny segments stay
    // visible. For example, a 20-second segment in an 8-hour window is about 0.0007 and is raised
    // to 0.001.
    private fun mergeStageBuckets(
        buckets: List<StageBucket>,
        startMillis: Long,
        totalDurationMs: Long
    ): List<SleepReportContract.SleepStageSegmentUi> {
        if (buckets.isEmpty()) return emptyList()
        val merged = ArrayList<StageBucket>()
        buckets.forEach { bucket ->
            val previous = merged.lastOrNull()
            if (previous != null && previous.type == bucket.type && previous.endMillis == bucket.startMillis) {
                merged[merged.lastIndex] = previous.copy(endMillis = bucket.endMillis)
            } else {
                merged += bucket
            }
        }
        val safeDurationMs = totalDurationMs.toFloat()
        return merged.map { bucket ->
            SleepReportContract.SleepStageSegmentUi(
                startFactor = ((bucket.startMillis - startMillis) / safeDurationMs).coerceIn(0f, 1f),
                widthFactor = ((bucket.endMillis - bucket.startMillis) / safeDurationMs).coerceIn(0.001f, 1f),
                type = bucket.type
            )
        }
    }

    // One time slice of the timeline, [startMillis, endMillis), with a type from 0 to 4 plus flags
    // that block smoothing and inference.
    private data class StageBucket(
        val startMillis: Long,
        val endMillis: Long,
        val type: Int,
        val strongWakeEvidence: Boolean = false,
        val isExplicitGap: Boolean = false
    )

    private data class StageMinutes(
        val deep: Int,
        val light: Int,
        val awake: Int
    )

    // Clamps sleep to the window and keeps deep and light unchanged when they fit inside sleep;
    // otherwise it rescales them in proportion so they sum to sleep. Awake may then fill at most
    // what is left of the window. For example, deep 200, light 300, sleep 400 and window 480 give
    // a ratio of 0.4, so deep becomes 160 and light 240, leaving 80 for awake; an awake value of
    // 100 becomes 80.
    private fun normalizeStageMinutesForDisplay(
        deepMinutes: Int,
        lightMinutes: Int,
        awakeMinutes: Int,
        sleepMinutes: Int,
        totalMinutes: Int
    ): StageMinutes {
        val safeTotal = totalMinutes.coerceAtLeast(0)
        val safeSleep = sleepMinutes.coerceIn(0, safeTotal)
        val safeDeep = deepMinutes.coerceAtLeast(0)
        val safeLight = lightMinutes.coerceAtLeast(0)
        val cappedDeep: Int
        val cappedLight: Int
        if (safeDeep + safeLight <= safeSleep) {
            cappedDeep = safeDeep
            cappedLight = safeLight
        } else if (safeSleep == 0 || safeDeep + safeLight == 0) {
            cappedDeep = 0
            cappedLight = 0
        } else {
            val ratio = safeDeep.toFloat() / (safeDeep + safeLight).toFloat()
            cappedDeep = (ratio * safeSleep).toInt().coerceIn(0, safeSleep)
            cappedLight = safeSleep - cappedDeep
        }
        val availableForAwake = (safeTotal - cappedDeep - cappedLight).coerceAtLeast(0)
        val normalizedAwake = awakeMinutes.coerceIn(0, availableForAwake)
        return StageMinutes(
            deep = cappedDeep,
            light = cappedLight,
            awake = normalizedAwake
        )
    }

    // Picks the first applicable explanation. Session-level reports, missing data, no onset and a
    // signal gap of 3 minutes or more each return early, before the timeline-derived minutes are
    // consulted. After that, inferred gaps, undetected minutes, low coverage, wake-ups and awake
    // minutes are checked in that order.
    private fun buildCycleSummaryText(
        report: SleepReportEntity,
        session: SleepSessionEntity?,
        samples: List<SleepMonitorSampleEntity>,
        undetectedMinutes: Int,
        inferredSleepMinutes: Int,
        detectionCoverage: Float
    ): String {
        if (report.reportLevel == "SESSION") {
            return "这次记录时间较短，先保留时长、声音和能确认到的事件；睡眠趋势暂不判断。"
        }
        if (samples.isEmpty() || detectionCoverage <= 0f) {
            return "这次没有足够的睡眠监测数据，缺失部分会留空，不会自动补成睡眠。"
        }
        if (!report.sleepOnsetDetected) {
            return "这次没有确认到持续入睡，因此不判断整晚睡眠是否连续；能确认的清醒和声音记录仍会保留。"
        }
        if (report.maxSignalGapMinutes >= 3) {
            return "监测中途最长约有 ${formatDurationMetricInline(report.maxSignalGapMinutes)} 没有可靠数据，这段时间不会算进睡眠结果。"
        }
        val wakeUpCount = session?.wakeUpCount ?: 0
        return when {
            inferredSleepMinutes > 0 && undetectedMinutes > 0 ->
                "约 ${formatDurationMetricInline(inferredSleepMinutes)} 的短缺口前后都处于睡眠状态，按“可能仍在睡眠”连接展示；另有 ${formatDurationMetricInline(undetectedMinutes)} 数据不足保持未检测。"
            inferredSleepMinutes > 0 ->
                "约 ${formatDurationMetricInline(inferredSleepMinutes)} 的短缺口前后都处于睡眠状态，按“可能仍在睡眠”连接展示，但不会算成稳定或波动睡眠倾向。"
            undetectedMinutes >= 3 ->
                "这次累计约有 ${formatDurationMetricInline(undetectedMinutes)} 没有可靠数据，这些时段不会被自动补成睡眠。"
            detectionCoverage < 0.5f ->
                "这次能看到部分睡眠变化，但数据还不足以判断整晚睡眠是否连续。"
            wakeUpCount > 0 ->
                "检测到 $wakeUpCount 次比较明确的中途清醒，可以在时间轴里看看大概发生在什么时候。"
            report.awakeMinutes > 0 ->
                "检测到一些短暂清醒，但没有形成明显的中途醒来事件。"
            else ->
                "在监测到的时段里，没有发现明显的中途清醒。"
        }
    }

    // Produces eight evenly spaced labels from window start to end, both ends included; a 7-hour
    // window gives labels one hour apart. The 1 ms floor keeps a zero-length window from dividing
    // by zero, so every label then shows the start time.
    private fun buildCycleTimeLabels(
        session: SleepSessionEntity?,
        report: SleepReportEntity,
        timeZone: TimeZone
    ): List<String> {
        val recordWindow = resolveRecordWindow(session = session, report = report)
        val durationMs = (recordWindow.endMillis - recordWindow.startMillis).coerceAtLeast(1L)
        return (0..7).map { index ->
            val ts = recordWindow.startMillis + durationMs * index / 7L
            formatClockTime(ts, timeZone)
        }
    }

    // Produces six labels at fifths of the window, both ends included; a 5-hour window gives
    // hourly labels.
    private fun buildNoiseTimeLabels(
        session: SleepSessionEntity?,
        report: SleepReportEntity,
        timeZone: TimeZone
    ): List<String> {
        val recordWindow = resolveRecordWindow(session = session, report = report)
        val durationMs = (recordWindow.endMillis - recordWindow.startMillis).coerceAtLeast(1L)
        return (0..5).map { index ->
            val ts = recordWindow.startMillis + durationMs * index / 5L
            formatClockTime(ts, timeZone)
        }
    }

    // With coverage under 50 % and no phone use, a hedged text is returned instead of claiming
    // that none happened.
    private fun buildPhoneTurnText(
        samples: List<SleepMonitorSampleEntity>,
        report: SleepReportEntity
    ): String {
        val count = report.phoneUsageCount.coerceAtLeast(0)
        val coverage = report.signalCoveragePercent.coerceIn(0, 100)
        if (count <= 0 && coverage < 50) {
            return "有数据的时段里没有记录到明显翻看手机；没有数据的时段不下结论。"
        }
        return when (count) {
            0 -> "未检测到明显的翻看手机事件。"
            1 -> "检测到 1 次明显的翻看手机事件。"
            else -> "检测到 $count 次明显的翻看手机事件，可以和清醒时间轴一起查看。"
        }
    }

    // With samples present, a low average (35 dB or less) is tested first. Otherwise the number of
    // samples at 50 dB or more picks the tier. For example, an average of 42 with 2 such samples
    // gives the second-tier text.
    private fun buildEnvironmentNoiseText(
        samples: List<SleepMonitorSampleEntity>,
        report: SleepReportEntity
    ): String {
        if (samples.isEmpty()) {
            return "这次没有足够的环境声音数据；没有录到的时段不会自动算作安静。"
        }
        val noisyHits = samples.count { resolveNoiseDb(it) >= 50 }
        val averageNoiseDb = computeAverageNoiseDb(samples)
        return when {
            averageNoiseDb <= 35 -> "有声音数据的时段平均声级较低。"
            noisyHits <= 1 -> "有声音数据的时段声级波动较少。"
            noisyHits <= 3 -> "有声音数据的时段存在少量声级波动，可能形成睡眠干扰。"
            else -> "有声音数据的时段声级波动较多，可能形成睡眠干扰。"
        }
    }

    // playingMinutes counts samples with audio playing, not minutes. More than half of the samples
    // playing selects the first text, so 31 of 60 qualifies. Without a user-chosen title, the
    // report's stored summary or a default sentence is used.
    private fun buildPlayRecordText(
        session: SleepSessionEntity?,
        samples: List<SleepMonitorSampleEntity>,
        report: SleepReportEntity
    ): String {
        val playingMinutes = samples.count { it.isPlayingAudio }
        val userSelectedTitle = session?.contentTitle?.takeIf { it.isNotBlank() }
        return when {
            userSelectedTitle != null && playingMinutes > samples.size / 2 ->
                "本次睡眠播放了「$userSelectedTitle」，助眠内容陪伴了你大部分睡眠过程。"
            userSelectedTitle != null && playingMinutes > 0 ->
                "本次睡眠播放了「$userSelectedTitle」，助眠内容陪伴了你的部分入睡过程。"
            userSelectedTitle != null ->
                "本次睡眠选择了「$userSelectedTitle」，但播放持续时间相对有限。"
            else -> report.playRecordSummary ?: "本次睡眠未播放助眠内容"
        }
    }

    // Counts rising edges of isPlayingAudio across samples in time order. For example, the pattern
    // off, on, on, off, on counts 2. The first sample counts if it is already playing.
    private fun buildPlayRecordCountText(samples: List<SleepMonitorSampleEntity>): String {
        if (samples.isEmpty()) return "0次"
        val sessionCount = samples.fold(0 to false) { (count, prevPlaying), sample ->
            val nowPlaying = sample.isPlayingAudio
            val newCount = if (nowPlaying && !prevPlaying) count + 1 else count
            newCount to nowPlaying
        }.first
        return "${sessionCount}次"
    }

    // Steps are listed in ascending id order. Blank titles get a default label, and elapsed time
    // is shown as seconds under a minute or as whole minutes.
    private fun buildRitualSteps(
        records: List<SleepRitualRecordEntity>
    ): List<SleepReportContract.RitualStepUi> {
        return records.sortedBy { it.id }.map { record ->
            SleepReportContract.RitualStepUi(
                title = record.title.trim().ifBlank { "睡前仪式" },
                timeText = formatSecondsAsShortDuration(record.elapsedSeconds)
            )
        }
    }

    // Negative elapsed values count as zero before summing.
    private fun buildRitualUseTime(records: List<SleepRitualRecordEntity>): String {
        val totalSeconds = records.sumOf { it.elapsedSeconds.coerceAtLeast(0) }
        return formatSecondsAsShortDuration(totalSeconds)
    }

    private fun buildRitualDesc(records: List<SleepRitualRecordEntity>): String {
        return if (records.isEmpty()) {
            "没有睡前仪式"
        } else {
            "你正在形成你的睡前习惯，请继续坚持哦~"
        }
    }

    // Whole minutes are truncated, so 119 seconds shows as 1 minute and 59 stays as 59 seconds.
    private fun formatSecondsAsShortDuration(seconds: Int): String {
        val safe = seconds.coerceAtLeast(0)
        return if (safe < 60) {
            "${safe}秒"
        } else {
            "${safe / 60}分钟"
        }
    }

    // The first match wins. Naps and session-level reports are handled before the score, the count
    // of noisy samples (reportable and at least 50 dB) and phone use are compared.
    private fun buildWeeklyTeaser(
        report: SleepReportEntity,
        samples: List<SleepMonitorSampleEntity>
    ): String {
        val noisyHits = samples.count { hasReportableNoise(it) && resolveNoiseDb(it) >= 50 }
        val phoneUseCount = report.phoneUsageCount.coerceAtLeast(0)
        return when {
            report.mode.equals("NAP", ignoreCase = true) -> "小酣会单独统计，不会混入夜间睡眠评分、平均时长和规律性。"
            report.reportLevel == "SESSION" -> "本次为基础睡眠记录，不进入夜间周月趋势。"
            !report.scoreAvailable -> "这次数据还不足以加入长期睡眠趋势，先保留本次睡眠概览。"
            report.score >= 85 && noisyHits == 0 && phoneUseCount == 0 -> "本次符合质量要求的记录中，未见明显手机或环境声干扰；可继续积累同口径记录观察趋势。"
            phoneUseCount >= 2 -> "本次记录到多次睡眠期间手机使用；继续记录可观察它是否与清醒片段同时出现。"
            noisyHits >= 3 -> "本次记录到多次环境声波动；继续记录可观察它是否与睡眠波动同时出现。"
            else -> "继续积累符合质量要求的夜间记录，可用于观察周/月趋势，而不是根据单晚下结论。"
        }
    }

    // Windows longer than 12 hours use two-minute buckets, otherwise one-minute buckets, so a
    // 13-hour window has 390 buckets instead of 780.
    private fun chooseCycleBucketMs(totalDurationMs: Long): Long {
        return if (totalDurationMs > 12L * 60L * 60L * 1000L) 120_000L else 60_000L
    }

    // x is the sample time's fraction of the window; for example, a sample 2 hours into an 8-hour
    // window gives 0.25. The dB value is clamped to 20..100.
    private fun buildNoisePoints(
        samples: List<SleepMonitorSampleEntity>,
        session: SleepSessionEntity?,
        report: SleepReportEntity
    ): List<SleepReportContract.NoisePointUi> {
        val recordWindow = resolveRecordWindow(session = session, report = report)
        val startMillis = recordWindow.startMillis
        val endMillis = recordWindow.endMillis
        val totalDurationMs = (endMillis - startMillis).coerceAtLeast(1L)
        if (samples.isEmpty()) return emptyList()
        return projectSamplesForChart(
            samples = samples,
            startMillis = startMillis,
            endMillis = endMillis
        ).map { point ->
            SleepReportContract.NoisePointUi(
                xFactor = ((point.timeMillis - startMillis).toFloat() / totalDurationMs.toFloat()).coerceIn(0f, 1f),
                dbValue = resolveNoiseDb(point.sample).coerceIn(20, 100)
            )
        }
    }

    private data class ChartSamplePoint(
        val timeMillis: Long,
        val sample: SleepMonitorSampleEntity
    )

    // Sorts the samples by time and clamps each time into the window, so no point can fall outside
    // 0..1 on the chart.
    private fun projectSamplesForChart(
        samples: List<SleepMonitorSampleEntity>,
        startMillis: Long,
        endMillis: Long
    ): List<ChartSamplePoint> {
        return samples
            .sortedBy { it.sampleTimeMillis }
            .map { sample ->
                ChartSamplePoint(
                    timeMillis = sample.sampleTimeMillis.coerceIn(startMillis, endMillis),
                    sample = sample
                )
            }
    }

    // Start prefers a positive user start time, then monitor start, then session start, then the
    // report's sleep time. End prefers user end, then session end, then monitor end, then the
    // report's wake time. End is raised to start if it is earlier, so the window never has a
    // negative length.
    private fun resolveRecordWindow(
        session: SleepSessionEntity?,
        report: SleepReportEntity
    ): TimeWindow {
        val startMillis = session?.userStartTimeMillis?.takeIf { it > 0L }
            ?: session?.monitorStartTimeMillis
            ?: session?.startTimeMillis
            ?: report.fellAsleepAtMillis
        val endMillis = session?.userEndTimeMillis
            ?: session?.endTimeMillis
            ?: session?.monitorEndTimeMillis
            ?: report.wokeUpAtMillis
        return TimeWindow(
            startMillis = startMillis,
            endMillis = endMillis.coerceAtLeast(startMillis)
        )
    }

    private data class TimeWindow(
        val startMillis: Long,
        val endMillis: Long
    )

    // Averages the resolved dB values and truncates the result; an empty list gives 0.
    private fun computeAverageNoiseDb(samples: List<SleepMonitorSampleEntity>): Int {
        if (samples.isEmpty()) return 0
        return samples.map(::resolveNoiseDb).average().toInt()
    }

    private fun computeMaxNoiseDb(samples: List<SleepMonitorSampleEntity>): Int {
        if (samples.isEmpty()) return 0
        return samples.maxOf(::resolveNoiseDb)
    }

    // A sample is reportable unless its note says noiseFresh=false; otherwise it needs a positive
    // noiseDb or one of the three known noise levels.
    private fun hasReportableNoise(sample: SleepMonitorSampleEntity): Boolean {
        val noiseFresh = extractFreshness(sample.note, "noiseFresh")
        if (noiseFresh == false) return false
        if (sample.noiseDb > 0) return true
        return sample.noiseLevel in setOf("QUIET", "NORMAL", "NOISY")
    }

    // Builds the pattern on each call with the key escaped; the value runs until the next ·, |, ;
    // or whitespace. For example, x=1·noiseCaptureMode=SPEAKER_AEC returns SPEAKER_AEC.
    private fun extractNoteValue(note: String?, key: String): String? {
        val regex = Regex(
            "(?:^|[·|;\\s])${Regex.escape(key)}=([^·|;\\s]+)",
            RegexOption.IGNORE_CASE
        )
        return regex.find(note.orEmpty())
            ?.groupValues
            ?.getOrNull(1)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    // A positive measured dB wins. Otherwise each known level maps to a fixed value, and anything
    // else maps to 35.
    private fun resolveNoiseDb(sample: SleepMonitorSampleEntity): Int {
        if (sample.noiseDb > 0) return sample.noiseDb
        return when (sample.noiseLevel) {
            "QUIET" -> 28
            "NORMAL" -> 37
            "NOISY" -> 58
            else -> 35
        }
    }

    // Upper bounds are inclusive, so exactly 40 falls in the second tier.
    private fun mapNoiseComfortText(avgDb: Int): String {
        return when {
            avgDb <= 30 -> "声级较低"
            avgDb <= 40 -> "较安静"
            avgDb <= 50 -> "中等声级"
            avgDb <= 60 -> "声级偏高"
            else -> "声级较高"
        }
    }

    // Counts minutes of the given segment type. The widths of matching segments are summed at
    // five-decimal precision, then multiplied by the whole window minutes and truncated. For
    // example, two segments of width 0.125 in a 480-minute window give 120 minutes.
    private fun computeUndetectedMinutes(
        segments: List<SleepReportContract.SleepStageSegmentUi>,
        window: TimeWindow,
        type: Int
    ): Int {
        val totalMinutes = ((window.endMillis - window.startMillis).coerceAtLeast(0L) / 60_000L).toInt()
        val undetectedRatio = segments
            .filter { it.type == type }
            .sumOf { (it.widthFactor * 100_000f).toLong() } / 100_000f
        return (totalMinutes * undetectedRatio).toInt().coerceAtLeast(0)
    }

    // Below an hour it shows whole minutes; otherwise it shows hours with one decimal in the
    // default locale, so 90 gives 1.5 hours.
    private fun formatDurationMetricInline(minutes: Int): String {
        val safeMinutes = minutes.coerceAtLeast(0)
        return if (safeMinutes < 60) {
            "${safeMinutes}分钟"
        } else {
            val hours = safeMinutes / 60f
            String.format(Locale.getDefault(), "%.1f小时", hours)
        }
    }

    private fun eventDurationMs(event: SleepAudioEventEntity): Long {
        return (event.endTimeMillis - event.startTimeMillis).coerceAtLeast(0L)
    }

    // Below a minute it shows whole seconds, at least 1; from one minute on it shows minutes with
    // one decimal, so 90,000 ms gives 1.5 minutes.
    private fun formatSoundDurationSummary(durationMs: Long): String {
        val durationMinutes = durationMs / 60_000f
        return when {
            durationMinutes <= 0f -> "0秒"
            durationMinutes < 1f -> "${(durationMs / 1000L).coerceAtLeast(1L)}秒"
            else -> String.format(Locale.getDefault(), "%.1f分钟", durationMinutes)
        }
    }

    // Truncates to whole seconds with a floor of 1, so 400 ms shows as 1 second.
    private fun formatDurationText(durationMs: Long): String =
        "${(durationMs / 1000L).coerceAtLeast(1L)}秒"

    private fun stableSleepHint(ratio: Float): String {
        return when {
            ratio >= 0.55f -> "已监测睡眠中，平稳时段较多"
            ratio >= 0.30f -> "已监测睡眠中，有一些平稳时段"
            else -> "已监测睡眠中，平稳时段较少"
        }
    }

    private fun restlessSleepHint(ratio: Float): String {
        return when {
            ratio >= 0.55f -> "已监测睡眠中，波动时段较多"
            ratio >= 0.30f -> "已监测睡眠中，有一些波动"
            else -> "已监测睡眠中，波动时段较少"
        }
    }

    // The ratio is tested before the 15-minute rule. For example, 20 awake minutes in a 90-minute
    // window gives 0.22 and selects the second text rather than the third.
    private fun awakeSleepHint(minutes: Int, ratio: Float): String {
        return when {
            minutes <= 0 -> "未检测到明显清醒时段"
            ratio >= 0.20f -> "检测到的清醒时间偏多"
            minutes >= 15 -> "检测到一些清醒时间"
            else -> "检测到少量清醒时间"
        }
    }

    // Band edges differ in inclusiveness. For nights, 420 minutes already falls in the third band
    // and 540 still does, while 359 stays in the first.
    private fun totalSleepHint(sleepMinutes: Int, isNap: Boolean): String {
        return if (isNap) {
            when {
                sleepMinutes < 15 -> "短暂放松"
                sleepMinutes <= 45 -> "15–45分钟"
                sleepMinutes < 90 -> "45–90分钟"
                else -> "90分钟以上"
            }
        } else {
            when {
                sleepMinutes < 360 -> "少于6小时"
                sleepMinutes < 420 -> "6–7小时"
                sleepMinutes <= 540 -> "7–9小时"
                sleepMinutes <= 660 -> "9–11小时"
                else -> "超过11小时"
            }
        }
    }

    private fun fallAsleepHint(fallAsleepMinutes: Int): String {
        return when {
            fallAsleepMinutes <= 10 -> "较短"
            fallAsleepMinutes <= 20 -> "中等"
            fallAsleepMinutes <= 35 -> "较长"
            else -> "很长"
        }
    }

    private fun sleepEfficiencyHint(efficiency: Int): String {
        return when {
            efficiency >= 90 -> "记录时段里大部分在睡眠"
            efficiency >= 80 -> "睡眠占比较高"
            efficiency >= 70 -> "有一些清醒或未确认时段"
            else -> "清醒或未确认时段较多"
        }
    }

    // Below 60 minutes it keeps an integer minute value. From 60 on it shows hours with one
    // decimal in the default locale, so 135 gives 2.3 where the locale uses a dot.
    private fun formatDurationMetric(minutes: Int): DurationMetricText {
        val safeMinutes = minutes.coerceAtLeast(0)
        return if (safeMinutes < 60) {
            DurationMetricText(value = safeMinutes.toString(), unit = "分钟")
        } else {
            val hours = safeMinutes / 60f
            DurationMetricText(value = String.format(Locale.getDefault(), "%.1f", hours), unit = "小时")
        }
    }

    // A new SimpleDateFormat is created on each call because instances are not thread-safe; the
    // pattern uses 24-hour time.
    private fun formatClockTime(millis: Long, timeZone: TimeZone): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.format(Date(millis))
    }

    private fun formatAudioEventTime(millis: Long, timeZone: TimeZone): String {
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.format(Date(millis))
    }

    private fun formatDate(millis: Long, timeZone: TimeZone): String {
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.format(Date(millis))
    }

    // ZoneId.of throws for unknown or malformed ids, and runCatching turns that into the device
    // default zone.
    private fun resolveTimeZone(timezone: String): TimeZone {
        return runCatching { TimeZone.getTimeZone(ZoneId.of(timezone)) }
            .getOrElse { TimeZone.getDefault() }
    }

    private data class DurationMetricText(
        val value: String,
        val unit: String
    )
}

/**
 * This is the upper bound, two minutes in total, for a type 3 run that
 * inferShortSleepContinuityGaps may relabel as type 4.
 */
private const val MAX_INFERABLE_SLEEP_CONTINUITY_GAP_MS = 120_000L
