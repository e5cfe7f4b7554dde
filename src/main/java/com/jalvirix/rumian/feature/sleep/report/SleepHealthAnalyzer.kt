/*
 * Turns one finished sleep record, with its monitor samples and audio events, into an
 * interpretation made of a summary, one main piece of advice, three rated items, a confidence
 * level and a fixed disclaimer. analyze first checks onset detection and signal coverage, then
 * checks score availability for non-nap records, and returns a fixed low-confidence result when
 * either check fails. Otherwise it clamps the report's numbers, derives ratios and noise and sound
 * statistics, and passes them to builders that each take the first matching branch of an ordered
 * when chain. Nap and night records follow separate rule sets, chosen by the report mode. The
 * object keeps no mutable state, so calls are independent of each other.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import kotlin.math.roundToInt

/**
 * 睡眠健康解读分析器。
 *
 * 仅使用应用内记录到的睡眠、夜间环境、声音事件与监测质量字段；若要输出判断，需要有可辨识记录。
 */
object SleepHealthAnalyzer {

    /**
     * Nap thresholds in minutes. 15 to 45 inclusive is rated suitable and more than
     * LONG_NAP_MINUTES is rated too long, so a nap of 46 to 90 minutes falls through to the
     * "longer" else branches.
     */
    private const val IDEAL_NAP_MIN_MINUTES = 15
    private const val IDEAL_NAP_MAX_MINUTES = 45
    private const val LONG_NAP_MINUTES = 90
    /**
     * Attached unchanged to every result, including the two early-return results.
     */
    private const val ANALYSIS_DISCLAIMER =
        "本报告根据手机感知到的活动和声音生成，用来帮助你观察睡眠趋势，不作为医学诊断。"

    fun analyze(
        report: SleepReportEntity,
        samples: List<SleepMonitorSampleEntity>,
        audioEvents: List<SleepAudioEventEntity>
    ): SleepHealthAnalysisResult {
        // Coverage is clamped to 0..100 and scaled to a fraction. For example, 130 becomes 1.0,
        // and 40 becomes 0.4, which fails the 0.5 check below.
        val coverage = report.signalCoveragePercent.coerceIn(0, 100) / 100f
        // Without a detected onset or with less than half coverage, no metric is used. A fixed
        // insufficient-data result is returned before samples or events are read.
        if (!report.sleepOnsetDetected || coverage < 0.5f) {
            return insufficientCoverageAnalysis()
        }
        // Naps skip the score check. A night record without a score gets a reference-only result
        // that is labelled only by its quality grade.
        if (!report.mode.equals("NAP", ignoreCase = true) && !report.scoreAvailable) {
            return referenceNightAnalysis(report.qualityGrade)
        }

        // Duration is floored at 1 so that the deep ratio below never divides by zero. Negative
        // minute counts are floored at 0 before any rule compares them.
        val duration = report.durationMinutes.coerceAtLeast(1)
        val efficiency = report.sleepEfficiency.coerceIn(0, 100)
        val deepMinutes = report.deepMinutes.coerceAtLeast(0)
        val awakeMinutes = report.awakeMinutes.coerceAtLeast(0)
        val fallAsleepMinutes = report.fallAsleepMinutes.coerceAtLeast(0)

        val scene = SleepSessionScene.from(report, duration)
        val noiseStats = samples.toNoiseStats()
        val phoneEvents = report.phoneUsageCount.coerceAtLeast(0)
        val soundStats = audioEvents.toSoundStats()
        // The awake share is divided by the larger of recorded and sleep minutes. For example, 60
        // awake minutes with 480 recorded and 420 asleep gives 60 / 480 = 0.125, well under the
        // 0.2 limit the rules use.
        val validForAwakeShare = report.recordDurationMinutes.coerceAtLeast(duration)
        val awakeRatio = awakeMinutes / validForAwakeShare.toFloat()
        val deepRatio = deepMinutes / duration.toFloat()
        // Both the flag and at least 20% stable coverage are required, so a coverage of 19 fails
        // and 20 passes.
        val stableAssessmentAvailable =
            report.stableMetricAvailable &&
                report.stableAssessmentCoveragePercent.coerceIn(0, 100) / 100f >= 0.20f
        // Computed once and shared by the energy item, the summary and the returned result.
        val confidence =
            computeConfidence(duration, samples, noiseStats.validCount, audioEvents)

        // Item order is fixed as duration, then continuity, then phone use. Each builder returns
        // exactly one item.
        val items = listOf(
            buildEnergyItem(scene, duration, efficiency, awakeRatio, deepRatio, stableAssessmentAvailable, confidence),
            buildBodyOrSkinItem(scene, duration, efficiency, awakeRatio),
            buildEyeItem(scene, phoneEvents, fallAsleepMinutes, awakeRatio)
        )
        val summary = buildSummary(scene, duration, efficiency, awakeRatio, phoneEvents, noiseStats.maxDb, confidence)
        val recommendation = buildMainAdvice(
            scene,
            duration,
            efficiency,
            awakeRatio,
            fallAsleepMinutes,
            phoneEvents,
            noiseStats.maxDb,
            noiseStats.avgDb,
            soundStats
        )
        return SleepHealthAnalysisResult(
            title = "睡眠解读",
            summary = summary,
            mainAdvice = recommendation,
            items = items,
            confidence = confidence,
            disclaimer = ANALYSIS_DISCLAIMER
        )
    }

    /**
     * The grade is uppercased before matching, so "high" and "High" both map to the first label.
     * Any other grade text gets the insufficient-quality label. The result is always Low
     * confidence with a single item.
     */
    private fun referenceNightAnalysis(qualityGrade: String): SleepHealthAnalysisResult {
        val gradeLabel = when (qualityGrade.uppercase()) {
            "HIGH" -> "数据质量较高"
            "MEDIUM" -> "数据质量良好"
            "LOW" -> "数据质量一般"
            else -> "数据质量不足"
        }
        return SleepHealthAnalysisResult(
            title = "睡眠解读",
            summary = "这次记录还不足以做完整评价，所以只展示能确认的睡眠、清醒和环境信息。",
            mainAdvice = advice(
                message = "下次尽量连续记录更久，并把手机平放在床垫或枕边。数据更完整时，会显示综合评分和周/月趋势。",
                actionLabel = "查看睡眠监测设置",
                actionType = "OPEN_SLEEP_ASSISTANT",
                title = "获得完整趋势"
            ),
            items = listOf(
                healthItem(
                    "分析可信度",
                    gradeLabel,
                    "这次可以查看已经记录到的时长、清醒、声音和手机使用，暂不做整晚结论。",
                    SleepReportContract.SleepHealthLevel.Normal
                )
            ),
            confidence = SleepHealthConfidence.Low,
            disclaimer = ANALYSIS_DISCLAIMER
        )
    }

    /**
     * Takes no inputs. It is returned when onset is missing or coverage is below half, so every
     * such record gets the same text.
     */
    private fun insufficientCoverageAnalysis(): SleepHealthAnalysisResult {
        return SleepHealthAnalysisResult(
            title = "睡眠解读",
            summary = "这次能用的数据比较少，所以只展示确定记录到的内容，不补算缺失时段。",
            mainAdvice = advice(
                message = "下次记录时尽量保持监测持续运行，并把手机平放在床垫或枕边；想记录鼾声等声音时再开启麦克风。",
                actionLabel = "查看睡眠监测设置",
                actionType = "OPEN_SLEEP_ASSISTANT",
                title = "提高下次监测质量"
            ),
            items = listOf(
                healthItem(
                    "分析可信度",
                    "数据不足",
                    "没有可靠数据的时段会留空，只有很短且前后都明确在睡眠的缺口才会标为“可能仍在睡眠”。",
                    SleepReportContract.SleepHealthLevel.Normal
                )
            ),
            confidence = SleepHealthConfidence.Low,
            disclaimer = ANALYSIS_DISCLAIMER
        )
    }

    private fun buildEnergyItem(
        scene: SleepSessionScene,
        duration: Int,
        efficiency: Int,
        awakeRatio: Float,
        deepRatio: Float,
        stableAssessmentAvailable: Boolean,
        confidence: SleepHealthConfidence
    ): SleepReportContract.SleepHealthItemUi {
        // For naps the order of checks matters: below 15 is short, 15..45 is suitable, over 90 is
        // long, and anything else (46..90) is "longer" at Normal level. For example, a 60-minute
        // nap reaches the else branch.
        if (scene.isNap) {
            return when {
                duration < IDEAL_NAP_MIN_MINUTES -> healthItem(
                    "小憩时长",
                    "较短",
                    "可确认的小憩时长较短，本项只描述记录结果，不推断实际恢复程度。",
                    SleepReportContract.SleepHealthLevel.Normal
                )

                duration in IDEAL_NAP_MIN_MINUTES..IDEAL_NAP_MAX_MINUTES -> healthItem(
                    "小憩时长",
                    "适中",
                    "可确认的小憩时长处于常见的短时休息范围。",
                    SleepReportContract.SleepHealthLevel.Good
                )

                duration > LONG_NAP_MINUTES -> healthItem(
                    "小憩时长",
                    "偏长",
                    "本次可确认的小憩超过 ${LONG_NAP_MINUTES} 分钟，可继续观察是否影响晚间入睡时间。",
                    SleepReportContract.SleepHealthLevel.Notice
                )

                else -> healthItem(
                    "小憩时长",
                    "较长",
                    "本次小憩时长较长，建议结合自己的醒后感受判断是否适合。",
                    SleepReportContract.SleepHealthLevel.Normal
                )
            }
        }

        // For nights, 360 and 420 minutes are 6 and 7 hours. For example, 400 minutes lands on the
        // middle branch at Normal level, and 420 lands on Good.
        return when {
            duration < 360 -> healthItem(
                "睡眠时长",
                "偏短",
                "本次可确认睡眠不足 6 小时，可以优先看看最近几晚是否也持续偏短。",
                SleepReportContract.SleepHealthLevel.Warning
            )

            duration < 420 -> healthItem(
                "睡眠时长",
                "中等",
                "本次可确认睡眠介于 6 到 7 小时之间，可结合长期趋势和个人需求观察。",
                SleepReportContract.SleepHealthLevel.Normal
            )

            else -> healthItem(
                "睡眠时长",
                "较充足",
                "本次可确认睡眠达到 7 小时以上，实际恢复感仍以你的主观感受为准。",
                SleepReportContract.SleepHealthLevel.Good
            )
        }
    }

    private fun buildBodyOrSkinItem(
        scene: SleepSessionScene,
        duration: Int,
        efficiency: Int,
        awakeRatio: Float
    ): SleepReportContract.SleepHealthItemUi {
        // Nap continuity is judged by efficiency alone, with a cut at 80.
        if (scene.isNap) {
            return when {
                efficiency >= 80 -> healthItem(
                    "小憩连续性",
                    "较连续",
                    "在有效监测时段内，小憩阶段较连续。",
                    SleepReportContract.SleepHealthLevel.Good
                )

                else -> healthItem(
                    "小憩连续性",
                    "有波动",
                    "有数据的时段里检测到一些清醒或睡眠波动；没有数据的时段不下结论。",
                    SleepReportContract.SleepHealthLevel.Normal
                )
            }
        }

        // For nights the awake ratio is checked before efficiency. A record with efficiency 90 and
        // an awake ratio of 0.25 therefore still gets Notice instead of Good.
        return when {
            awakeRatio > 0.2f -> healthItem(
                "睡眠连续性",
                "清醒偏多",
                "检测到的清醒时段偏多，可以结合中途清醒次数和时间轴查看。",
                SleepReportContract.SleepHealthLevel.Notice
            )

            efficiency >= 75 -> healthItem(
                "睡眠连续性",
                "较稳定",
                "有数据的时段里没有看到很多清醒时间；没有数据的时段不下结论。",
                SleepReportContract.SleepHealthLevel.Good
            )

            else -> healthItem(
                "睡眠连续性",
                "一般",
                "记录时间里确认睡着的占比较少，可以结合清醒时段和监测中断一起看。",
                SleepReportContract.SleepHealthLevel.Notice
            )
        }
    }

    private fun buildEyeItem(
        scene: SleepSessionScene,
        phoneEvents: Int,
        fallAsleepMinutes: Int,
        awakeRatio: Float
    ): SleepReportContract.SleepHealthItemUi {
        // Level, value and description all use the same 3 and 1 event cut-offs. For example, 2
        // events give Notice and "有记录", and the count is written into the description.
        val level = when {
            phoneEvents >= 3 -> SleepReportContract.SleepHealthLevel.Warning
            phoneEvents >= 1 -> SleepReportContract.SleepHealthLevel.Notice
            else -> SleepReportContract.SleepHealthLevel.Good
        }
        val value = when {
            phoneEvents >= 3 -> "较多"
            phoneEvents >= 1 -> "有记录"
            else -> "未检测到"
        }
        val description = when {
            phoneEvents >= 3 -> "检测到 ${phoneEvents} 次明显的手机使用，可以在时间轴里看看是否和清醒时段同时出现。"
            phoneEvents >= 1 -> "检测到 ${phoneEvents} 次明显的手机使用，但不能只凭这一项判断睡眠变差。"
            else -> "有数据的时段里没有检测到明显的手机使用；没有数据的时段不下结论。"
        }
        return healthItem("手机干扰", value, description, level)
    }

    private fun buildMainAdvice(
        scene: SleepSessionScene,
        duration: Int,
        efficiency: Int,
        awakeRatio: Float,
        fallAsleepMinutes: Int,
        phoneEvents: Int,
        noiseMax: Int,
        noiseAvg: Int,
        soundStats: SoundStats
    ): SleepReportContract.SleepHealthAdviceUi {
        // Nap advice priority is long nap, then two or more phone events, then noise. Noise counts
        // when the maximum is at least 55 dB or the average is at least 45 dB.
        if (scene.isNap) {
            val hasSignificantNoise = noiseMax >= 55 || noiseAvg >= 45
            return when {
                duration > LONG_NAP_MINUTES -> advice(
                    message = "这次白天睡得偏久，晚上可以避免太晚入睡，给身体留出自然困意。",
                    actionLabel = "晚上早点进入睡前流程",
                    actionType = "START_RITUAL",
                    title = "接下来建议"
                )

                phoneEvents >= 2 -> advice(
                    message = "小睡时尽量减少亮屏和消息打断，这样醒来会更轻松。",
                    actionLabel = "下次小憩前放远手机",
                    actionType = "SET_SLEEP_REMINDER",
                    title = "接下来建议"
                )

                hasSignificantNoise -> advice(
                    message = "这次小睡环境声音有波动，下次可以找更安静的位置休息。",
                    actionLabel = "播放轻柔背景音",
                    actionType = "PLAY_WHITE_NOISE",
                    title = "接下来建议"
                )

                else -> advice(
                    message = "这次小憩整体还可以，醒后可以喝点水、活动一下，再进入接下来的节奏。",
                    actionLabel = "保持轻量小憩",
                    actionType = "OPEN_SLEEP_ASSISTANT",
                    title = "接下来建议"
                )
            }
        }

        // Only the first matching rule produces advice. For example, 300 minutes of sleep with 10
        // phone events gets only the early-bedtime advice, because the duration check comes first.
        return when {
            duration < 360 -> advice(
                message = "先把目标放在早点休息，不用强迫自己立刻睡着。",
                actionLabel = "提前 20 分钟进入睡前流程",
                actionType = "START_RITUAL",
                title = "今晚建议"
            )

            efficiency < 75 -> advice(
                message = "这次记录时段里，可确认的睡眠占比较少。先看看清醒时间轴和监测中断，再决定要改善哪一项。",
                actionLabel = "查看睡眠时间轴",
                actionType = "OPEN_SLEEP_ASSISTANT",
                title = "今晚建议"
            )

            awakeRatio > 0.20f -> advice(
                message = "这次记录到的清醒时间偏多。可以先检查容易打断睡眠的因素，例如声音、光线、温度或夜间手机使用。",
                actionLabel = "查看清醒时间轴",
                actionType = "OPEN_SLEEP_ASSISTANT",
                title = "今晚建议"
            )

            phoneEvents >= 2 -> advice(
                message = "睡前把手机放远一点，减少临睡前和夜间再次拿起手机。",
                actionLabel = "设置睡前提醒",
                actionType = "SET_SLEEP_REMINDER",
                title = "今晚建议"
            )

            fallAsleepMinutes > 35 -> advice(
                message = "提前进入放松状态，睡前少刷内容，让大脑慢慢安静下来。",
                actionLabel = "开始睡前仪式",
                actionType = "START_RITUAL",
                title = "今晚建议"
            )

            noiseMax >= 55 || noiseAvg >= 45 -> advice(
                message = "检查窗户、空调或周围噪声源，让卧室声音更稳定。",
                actionLabel = "播放稳定背景音",
                actionType = "PLAY_WHITE_NOISE",
                title = "今晚建议"
            )

            // Counts every audio event regardless of type, so 8 events of any kind trigger this
            // branch.
            soundStats.totalCount >= 8 -> advice(
                message = "夜间声音事件偏多，可以留意是否来自环境波动或其他睡眠干扰。",
                actionLabel = "查看声音事件",
                actionType = "VIEW_SOUND_EVENTS",
                title = "今晚建议"
            )

            else -> advice(
                message = "这次没有发现特别突出的干扰项。继续记录几晚，再看哪些变化会反复出现，比根据单晚下结论更可靠。",
                actionLabel = "查看长期趋势",
                actionType = "OPEN_SLEEP_ASSISTANT",
                title = "今晚建议"
            )
        }
    }

    /**
     * Mirrors the advice priority but has fewer rules. Noise uses only the maximum, not the
     * average, and there are no fall-asleep or sound-event rules. For example, a night of 450
     * minutes, efficiency 80, awake ratio 0.1, one phone event and a 60 dB maximum gets the noise
     * sentence.
     */
    private fun buildSummary(
        scene: SleepSessionScene,
        duration: Int,
        efficiency: Int,
        awakeRatio: Float,
        phoneEvents: Int,
        noiseMax: Int,
        confidence: SleepHealthConfidence
    ): String {
        if (scene.isNap) {
            return when {
                duration < IDEAL_NAP_MIN_MINUTES ->
                    "本次可确认的小憩时间较短，建议把它作为一次短暂休息记录，而不是推断恢复效果。"

                duration > LONG_NAP_MINUTES ->
                    "本次可确认的小憩超过 ${LONG_NAP_MINUTES} 分钟，可结合后续晚间入睡时间观察是否存在关联。"

                phoneEvents >= 2 ->
                    "本次小憩期间检测到多次手机使用事件，可对照时间轴查看是否与清醒片段重合。"

                noiseMax >= 55 ->
                    "本次有声音数据的时段出现较明显声级波动，可查看具体声音事件。"

                else -> "本次小憩已按有效监测数据生成；实际醒后感受需要由你自己判断。"
            }
        }

        return when {
            duration < 360 ->
                "本次可确认睡眠时长偏短；报告不会据此断言你今天的实际精神状态。"

            efficiency < 75 ->
                "本次记录中可确认睡眠占比较低，可重点查看清醒片段与监测缺口。"

            awakeRatio > 0.20f ->
                "这次检测到的清醒时段偏多，可以重点看看中途清醒出现的时间。"

            phoneEvents >= 2 ->
                "本次检测到多次手机使用事件，可对照时间轴判断它们是否与清醒片段重合。"

            noiseMax >= 55 ->
                "本次有声音数据的时段出现较明显声级波动，可查看声音事件是否与睡眠波动同时出现。"

            else -> "本次符合质量要求的记录中，未见明显的时长、连续性、手机或环境声异常信号；实际恢复感以你的主观感受为准。"
        }
    }

    /**
     * The value argument becomes levelText, the short rating shown beside the title.
     */
    private fun healthItem(
        title: String,
        value: String,
        description: String,
        level: SleepReportContract.SleepHealthLevel
    ): SleepReportContract.SleepHealthItemUi {
        // The reason text is always empty for items built here.
        return SleepReportContract.SleepHealthItemUi(
            title = title,
            levelText = value,
            description = description,
            reasonText = "",
            level = level
        )
    }

    private fun advice(
        title: String,
        message: String,
        actionLabel: String,
        actionType: String
    ): SleepReportContract.SleepHealthAdviceUi {
        // reasonText is always empty. The follow-up is carried by actionLabel and actionType.
        return SleepReportContract.SleepHealthAdviceUi(
            title = title,
            message = message,
            reasonText = "",
            actionText = actionLabel,
            actionType = actionType
        )
    }

    /**
     * The expected sample count grows with duration: 12 from 420 minutes, 8 from 240 minutes,
     * otherwise 4. The divisions below are integer divisions, so for 8 expected samples High needs
     * at least 4 staged samples and 2 noise readings.
     */
    private fun computeConfidence(
        estimatedMinutes: Int,
        samples: List<SleepMonitorSampleEntity>,
        noiseSampleCount: Int,
        soundEvents: List<SleepAudioEventEntity>
    ): SleepHealthConfidence {
        val expectedSamples = when {
            estimatedMinutes >= 7 * 60 -> 12
            estimatedMinutes >= 4 * 60 -> 8
            else -> 4
        }
        // A sample counts as staged only when its stage is neither null nor blank.
        val stagedSamples = samples.count { !it.stage.isNullOrBlank() }
        val hasSound = soundEvents.isNotEmpty() || noiseSampleCount > 0

        return when {
            // For example, 480 minutes with 12 samples, 6 staged and 3 noise readings misses High
            // because 3 < 12 / 3 = 4, but it still reaches Medium.
            samples.size >= expectedSamples && stagedSamples >= expectedSamples / 2 && noiseSampleCount >= expectedSamples / 3 ->
                SleepHealthConfidence.High
            // Any audio event or any valid noise reading is enough for Medium, even with no
            // monitor samples.
            samples.size >= expectedSamples / 2 || stagedSamples >= expectedSamples / 3 || hasSound ->
                SleepHealthConfidence.Medium
            else -> SleepHealthConfidence.Low
        }
    }

    private fun List<SleepMonitorSampleEntity>.toNoiseStats(): NoiseStats {
        // A sample is kept when its resolved dB is positive and its note does not say
        // noiseFresh=false. A note without the marker, or a null note, counts as fresh.
        val noise = mapNotNull { it.resolveNoiseDb().takeIf { value -> it.note.extractFreshness("noiseFresh") != false && value > 0 } }
        // With no valid readings all stats are zero, so no noise rule can fire. Confidence then
        // sees no noise readings unless audio events exist.
        if (noise.isEmpty()) return NoiseStats(0, 0, 0)
        // The average is rounded to the nearest whole number, and both values are clamped to
        // 0..120.
        return NoiseStats(
            avgDb = noise.average().roundToInt().coerceIn(0, 120),
            maxDb = (noise.maxOrNull() ?: 0).coerceIn(0, 120),
            validCount = noise.size
        )
    }

    private fun List<SleepAudioEventEntity>.toSoundStats(): SoundStats {
        return SoundStats(totalCount = size)
    }

    /**
     * Matches key=true or key=false ignoring case and uses the first match. It returns null when
     * the note is null or has no match, which is why callers compare against false instead of
     * true.
     */
    private fun String?.extractFreshness(key: String): Boolean? {
        return Regex("$key=(true|false)", RegexOption.IGNORE_CASE)
            .find(this.orEmpty())
            ?.groupValues
            ?.getOrNull(1)
            ?.equals("true", ignoreCase = true)
    }

    /**
     * A positive raw reading takes priority. Otherwise the level label is mapped to a fixed dB
     * value, and an unknown label gives 0, which toNoiseStats then drops.
     */
    private fun SleepMonitorSampleEntity.resolveNoiseDb(): Int {
        if (noiseDb > 0) return noiseDb
        return when (noiseLevel) {
            "QUIET" -> 28
            "NORMAL" -> 37
            "NOISY" -> 58
            else -> 0
        }
    }

    /**
     * Separates nap rules from night rules in every builder through isNap.
     */
    private sealed class SleepSessionScene(val isNap: Boolean) {
        data object Nap : SleepSessionScene(true)
        data object NightSleep : SleepSessionScene(false)

        companion object {
            /**
             * Only the mode text decides the scene: "NAP" in any case means Nap, and any other
             * mode is treated as night sleep.
             */
            fun from(report: SleepReportEntity, durationMinutes: Int): SleepSessionScene {
                return if (report.mode.equals("NAP", ignoreCase = true)) {
                    Nap
                } else {
                    NightSleep
                }
            }
        }
    }

    /**
     * validCount is the number of samples that passed the freshness and positive-value filter, and
     * computeConfidence uses it.
     */
    private data class NoiseStats(
        val avgDb: Int,
        val maxDb: Int,
        val validCount: Int
    )

    /**
     * Holds only the total number of audio events, which drives the eight-event advice rule.
     */
    private data class SoundStats(
        val totalCount: Int
    )
}
