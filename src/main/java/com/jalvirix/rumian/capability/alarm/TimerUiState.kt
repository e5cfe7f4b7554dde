/*
 * Holds an immutable snapshot of timer state, and each getter recomputes display text or picker
 * selections from mode plus the stored counters.
 */
package com.jalvirix.rumian.capability.alarm

data class TimerUiState(
    val mode: TimerMode = TimerMode.OFF,
    val isActive: Boolean = false,
    val totalSeconds: Int = 0,
    val remainingSeconds: Int = 0,
    val totalEpisodes: Int = 0,
    val remainingEpisodes: Int = 0,
    val episodeTimeEstimated: Boolean = false,
    val smartStatus: SmartTimerStatus = SmartTimerStatus.IDLE,
    val smartConfirmedSeconds: Int = 0
) {
    /**
     * Countdown and episode modes both show remaining seconds as mm:ss, so 125 gives 02:05;
     * minutes are not capped at 59.
     */
    val formattedTime: String
        get() = when (mode) {
            TimerMode.COUNTDOWN,
            TimerMode.EPISODE_COUNT -> {
                val m = remainingSeconds / 60
                val s = remainingSeconds % 60
                "%02d:%02d".format(m, s)
            }
            TimerMode.SMART_SLEEP -> "智能停止"
            TimerMode.OFF -> "00:00"
        }

    val selectedMinutes: Int
        get() = if (mode == TimerMode.COUNTDOWN && totalSeconds > 0) (totalSeconds + 59) / 60 else 0

    val selectedEpisodes: Int
        get() = if (mode == TimerMode.EPISODE_COUNT && totalEpisodes > 0) totalEpisodes else 0

    val isSmart: Boolean
        get() = isActive && mode == TimerMode.SMART_SLEEP

    val isEpisodeTimer: Boolean
        get() = isActive && mode == TimerMode.EPISODE_COUNT

    val smartStatusText: String
        get() = when (smartStatus) {
            SmartTimerStatus.FADING_OUT -> "已确认入睡，正在逐渐关闭"
            SmartTimerStatus.CONFIRMING_SLEEP -> "正在确认已入睡，避免因短暂安静误关闭"
            SmartTimerStatus.WAITING_FOR_SLEEP -> "检测到你入睡后，将逐渐降低音量并关闭"
            SmartTimerStatus.IDLE -> "检测到你入睡后自动关闭"
        }
}
