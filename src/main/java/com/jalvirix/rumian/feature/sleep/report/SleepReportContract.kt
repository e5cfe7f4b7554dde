/*
 * Describes the sleep report screen as immutable data: one large state object, several nested row
 * and item types, and the actions the screen can send back. UiState holds text that is already
 * formatted for display next to raw minute counts, and it nests the audio playback state along
 * with lists of stage segments, noise points, audio events, health items, play records and ritual
 * steps. All of these are data classes, so an update is a copy with some fields changed. The
 * Stable annotation lets Compose compare these values when deciding whether to skip recomposition.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.runtime.Stable

object SleepReportContract {
    /**
     * A default instance has isLoading true and scoreAvailable false, so it describes a screen
     * with no report yet. The score stays 0 until the state is replaced by copy. Minute counts
     * such as deepSleepMinutes and their texts such as deepSleepHours are separate fields, so
     * whoever builds the state must keep the two in step. cycleTimeLabels defaults to eight labels
     * two hours apart, from 20 to 10.
     */
    @Stable
    data class UiState(
        val reportId: Long? = null,
        val sessionId: Long? = null,
        val isLoading: Boolean = true,

        val score: Int = 0,
        val scoreAvailable: Boolean = false,
        val sleepScoreLabel: String = "睡眠评分",
        val dataQualityText: String = "数据质量待评估",

        val sleepTimeText: String = "--:--",
        val sleepDateText: String = "----.--.--",
        val wakeTimeText: String = "--:--",
        val wakeDateText: String = "----.--.--",

        val soundTitle: String = "声音",
        val soundEmptyText: String = "暂无声音监测数据",
        val soundSubText: String = "",
        val soundActionText: String = "声音文件仅存于当前设备",

        val audioSoundDurationText: String = "0秒",
        val audioSoundCountText: String = "0段",
        val audioSoundPeakDbText: String = "--",

        val audioPlayback: AudioPlaybackUiState = AudioPlaybackUiState(),
        val audioEvents: List<AudioEventUi> = emptyList(),

        val cycleTitle: String = "睡眠周期",
        val cycleSegments: List<SleepStageSegmentUi> = emptyList(),
        val cycleSummaryText: String = "",
        val cycleTimeLabels: List<String> = listOf("20", "22", "00", "02", "04", "06", "08", "10"),

        val deepSleepMinutes: Int = 0,
        val lightSleepMinutes: Int = 0,
        val awakeMinutes: Int = 0,
        val totalSleepMinutes: Int = 0,

        val deepSleepHours: String = "0",
        val deepSleepUnit: String = "分钟",
        val lightSleepHours: String = "0",
        val lightSleepUnit: String = "分钟",
        val awakeDreamHours: String = "0",
        val awakeDreamUnit: String = "分钟",

        val deepSleepHint: String = "0%偏少",
        val lightSleepHint: String = "0%偏少",
        val awakeDreamHint: String = "0%偏多",

        val totalSleepHours: String = "0",
        val totalSleepUnit: String = "分钟",
        val totalSleepHint: String = "偏少",

        val fallAsleepMinutes: String = "0",
        val fallAsleepHint: String = "正常",
        val sleepEfficiency: String = "0",
        val sleepEfficiencyHint: String = "偏低",

        val phoneTurnTitle: String = "翻看手机",
        val phoneTurnText: String = "暂无翻看手机数据",

        val environmentNoiseTitle: String = "环境声级",
        val environmentNoiseEmptyText: String = "暂无环境噪音数据",
        val environmentNoiseActionText: String = "声压级监测值（估算）",
        val environmentNoisePoints: List<NoisePointUi> = emptyList(),
        val environmentNoiseTimeLabels: List<String> = emptyList(),
        val environmentNoiseComfortText: String = "安静卧室",
        val environmentNoiseAverageDbText: String = "--",
        val environmentNoiseMaxDbText: String = "--",

        val healthTitle: String = "睡眠与健康",
        val healthSubTitle: String = "根据本次睡眠记录生成",
        val healthDescription: String = "",
        val healthAdvice: SleepHealthAdviceUi = SleepHealthAdviceUi(
            title = "",
            message = "",
            reasonText = "",
            actionText = "",
            actionType = ""
        ),
        val healthItems: List<SleepHealthItemUi> = emptyList(),
        val healthDisclaimer: String = "建议仅供睡眠改善参考，不作为医学诊断",

        val playRecordTitle: String = "助眠内容",
        val playRecordText: String = "本次睡眠未播放助眠内容",
        val playRecordCountText: String = "0个",
        val playRecordItems: List<PlayRecordItemUi> = emptyList(),

        val ritualTitle: String = "睡前仪式",
        val ritualUseTime: String = "0",
        val ritualDesc: String = "",
        val ritualSteps: List<RitualStepUi> = emptyList(),

        val weeklyTeaserText: String = "",

        val errorMessage: String? = null
    )

    /**
     * playingEventId is a nullable Long of the same type as AudioEventUi.id. A null value, the
     * default, means no event is selected. This state has its own errorMessage, separate from the
     * one in UiState.
     */
    @Stable
    data class AudioPlaybackUiState(
        val playingEventId: Long? = null,
        val isPlaying: Boolean = false,
        val progress: Float = 0f,
        val positionText: String = "00:00",
        val durationText: String = "00:00",
        val errorMessage: String? = null
    )

    /**
     * clipFilePath is nullable, and canPlay is stored as its own flag rather than derived from the
     * path. canDelete defaults to true.
     */
    @Stable
    data class AudioEventUi(
        val id: Long,
        val typeLabel: String,
        val timeText: String,
        val durationText: String,
        val clipFilePath: String?,
        val canPlay: Boolean,
        val canDelete: Boolean = true
    )

    /**
     * The segment's position and width are Float factors rather than clock times. The stage is a
     * plain Int code, with no enum limiting its values.
     */
    @Stable
    data class SleepStageSegmentUi(
        val startFactor: Float,
        val widthFactor: Float,
        val type: Int
    )

    /**
     * A point's horizontal place is a Float factor, and its level is a whole decibel value.
     */
    @Stable
    data class NoisePointUi(
        val xFactor: Float,
        val dbValue: Int
    )

    @Stable
    data class SleepHealthItemUi(
        val title: String,
        val levelText: String,
        val description: String,
        val reasonText: String,
        val level: SleepHealthLevel = SleepHealthLevel.Normal
    )

    /**
     * The constants are declared in the order Good, Normal, Notice, Warning, and their ordinals
     * follow that order.
     */
    enum class SleepHealthLevel {
        Good,
        Normal,
        Notice,
        Warning
    }

    /**
     * actionType is a free String, so nothing in this type restricts its values. UiState's default
     * advice leaves every field empty.
     */
    @Stable
    data class SleepHealthAdviceUi(
        val title: String,
        val message: String,
        val reasonText: String,
        val actionText: String,
        val actionType: String
    )

    @Stable
    data class RitualStepUi(
        val title: String,
        val timeText: String
    )

    /**
     * cover and repeatCountText are nullable, and soundNames defaults to an empty list.
     */
    @Stable
    data class PlayRecordItemUi(
        val id: Long,
        val title: String,
        val subtitle: String,
        val cover: String?,
        val timeRangeText: String,
        val playDurationText: String,
        val repeatCountText: String?,
        val soundNames: List<String> = emptyList()
    )

    /**
     * Because Action is sealed, a when over it can be exhaustive across its three cases.
     */
    sealed interface Action {
        data class PlayAudioEvent(
            val event: AudioEventUi
        ) : Action

        /**
         * This action carries no event, unlike the other two.
         */
        data object StopAudioPlayback : Action

        /**
         * The whole AudioEventUi is passed, including its id, clipFilePath and canDelete flag.
         */
        data class DeleteAudioEvent(
            val event: AudioEventUi
        ) : Action
    }
}
