/*
 * Runs a sleep timer in three modes and publishes its progress as a TimerUiState flow: a fixed
 * countdown, an episode count, and a smart mode that watches sleep-stage signals. Each set call
 * first cancels whatever was running, stores one finish callback and publishes a fresh state.
 * Countdown and smart modes tick in a coroutine launched in the caller's scope. Episode mode has
 * no job and moves only when callers report completions, manual skips and time estimates. Each
 * finishing path clears the stored callback before invoking it.
 */
package com.jalvirix.rumian.capability.alarm

import com.jalvirix.rumian.capability.sleepmonitor.model.SleepStage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class TimerManager @Inject constructor() {

    companion object {
        private const val SMART_POLL_INTERVAL_MS = 15_000L
        /**
         * Five minutes, which is 300,000 ms; this matches the 300-second cap on
         * smartConfirmedSeconds below.
         */
        private const val SMART_SLEEP_CONFIRM_MS = 5 * 60 * 1000L
        /**
         * A stage reading counts only if its timestamp is between 0 and 90 seconds old, so a stale
         * signal or one dated in the future is ignored.
         */
        private const val SMART_SIGNAL_MAX_AGE_MS = 90_000L
        private const val SMART_DEEP_MIN_CONFIDENCE = 65
        /**
         * Light sleep needs more confidence than deep sleep before it counts as asleep.
         */
        private const val SMART_LIGHT_MIN_CONFIDENCE = 72
        /**
         * Larger episode requests are clamped, so 50 becomes 20.
         */
        private const val MAX_EPISODE_TIMER_COUNT = 20
    }

    private val _state = MutableStateFlow(TimerUiState())
    val state: StateFlow<TimerUiState> = _state
    private var timerJob: Job? = null
    /**
     * The highest completion event id already counted. Anything at or below it is a repeat.
     */
    private var episodeCompletionBaselineEventId: Long = 0L
    /**
     * Holds the content id the user skipped away from. While it is set, estimates that still
     * report that id are dropped.
     */
    private var episodeAwaitingContentChangeFromId: Long? = null
    private var onTimerFinished: (() -> Unit)? = null

    /**
     * 设置定时关闭，minutes <= 0 表示不设置。
     */
    fun setTimer(minutes: Int, scope: CoroutineScope, onFinished: () -> Unit) {
        // Cancelling first stops the old job and drops its callback, so two timers never fire.
        cancelTimer()
        // Because cancelTimer already reset the state, a non-positive value acts as a plain
        // cancel.
        if (minutes <= 0) return
        onTimerFinished = onFinished
        val totalSeconds = minutes * 60
        _state.value = TimerUiState(
            mode = TimerMode.COUNTDOWN,
            isActive = true,
            totalSeconds = totalSeconds,
            remainingSeconds = totalSeconds
        )
        timerJob = scope.launch {
            var remaining = totalSeconds
            // The loop ticks once per second with delay. For example, 30 minutes gives 1800 ticks
            // before remaining reaches 0.
            while (isActive && remaining > 0) {
                delay(1000)
                remaining--
                _state.value = _state.value.copy(
                    mode = TimerMode.COUNTDOWN,
                    isActive = true,
                    totalSeconds = totalSeconds,
                    remainingSeconds = remaining
                )
            }
            // This check keeps a cancelled job from running the finish path.
            if (isActive) {
                finishAndReset()
            }
        }
    }

    /**
     * 按集数定时：每播完一集减少 1 集，减到 0 时停止。
     */
    fun setEpisodeTimer(
        episodes: Int,
        currentCompletedEventId: Long,
        initialRemainingSeconds: Int,
        isTimeEstimated: Boolean,
        onFinished: () -> Unit
    ) {
        cancelTimer()
        if (episodes <= 0) return
        onTimerFinished = onFinished
        // Negative ids become 0, so any positive event id will count.
        episodeCompletionBaselineEventId = currentCompletedEventId.coerceAtLeast(0L)
        episodeAwaitingContentChangeFromId = null
        val totalEpisodes = episodes.coerceIn(1, MAX_EPISODE_TIMER_COUNT)
        val timeSeconds = initialRemainingSeconds.coerceAtLeast(0)
        // No coroutine is started. The remaining time changes only through
        // updateEpisodeTimerEstimate and onManualEpisodeAdvance.
        _state.value = TimerUiState(
            mode = TimerMode.EPISODE_COUNT,
            isActive = true,
            totalSeconds = timeSeconds,
            remainingSeconds = timeSeconds,
            totalEpisodes = totalEpisodes,
            remainingEpisodes = totalEpisodes,
            episodeTimeEstimated = isTimeEstimated
        )
    }

    /**
     * 只更新剩余时间估算，不改变剩余集数。
     * 手动切集后，在内容切换之前忽略更新。
     */
    fun updateEpisodeTimerEstimate(
        remainingSeconds: Int,
        isTimeEstimated: Boolean,
        currentContentId: Long?
    ) {
        val current = _state.value
        if (!current.isEpisodeTimer) return
        val awaitingId = episodeAwaitingContentChangeFromId
        if (awaitingId != null) {
            // The player still reports the item that was skipped, so its estimate would undo the
            // deduction made there.
            if (currentContentId == awaitingId) return
            episodeAwaitingContentChangeFromId = null
        }
        val safeSeconds = remainingSeconds.coerceAtLeast(0)
        // totalSeconds only grows. For example, total 600 with an update of 900 gives total 900
        // and remaining 900.
        _state.value = current.copy(
            totalSeconds = maxOf(current.totalSeconds, safeSeconds),
            remainingSeconds = safeSeconds,
            episodeTimeEstimated = isTimeEstimated
        )
    }

    /**
     * 用户手动切集：扣减集数，并从剩余时间中减去当前内容的剩余时长；集数用尽时立即结束。
     */
    fun onManualEpisodeAdvance(
        currentContentId: Long?,
        currentRemainingSeconds: Int,
        steps: Int = 1
    ): Boolean {
        val current = _state.value
        if (!current.isEpisodeTimer) return false
        // A step count below 1 is treated as 1.
        val safeSteps = steps.coerceAtLeast(1)
        val nextRemainingEpisodes = (current.remainingEpisodes - safeSteps).coerceAtLeast(0)
        // This inlines finishAndReset and returns true, the only case where this method reports
        // that the timer ended.
        if (nextRemainingEpisodes <= 0) {
            val finishHandler = onTimerFinished
            timerJob?.cancel()
            timerJob = null
            onTimerFinished = null
            episodeCompletionBaselineEventId = 0L
            episodeAwaitingContentChangeFromId = null
            _state.value = TimerUiState()
            finishHandler?.invoke()
            return true
        }
        // For example, 1200 seconds left while the current item has 300 left gives 900. An unknown
        // total of 0 stays 0.
        val newRemainingSeconds = if (current.remainingSeconds > 0) {
            (current.remainingSeconds - currentRemainingSeconds.coerceAtLeast(0)).coerceAtLeast(0)
        } else {
            0
        }
        episodeAwaitingContentChangeFromId = currentContentId
        _state.value = current.copy(
            remainingEpisodes = nextRemainingEpisodes,
            remainingSeconds = newRemainingSeconds
        )
        return false
    }

    /**
     * 内容播完一集时调用；事件 ID 不大于基线的重复上报会被忽略。
     */
    fun onContentEpisodeCompleted(completedEventId: Long): Boolean {
        val current = _state.value
        if (!current.isActive || current.mode != TimerMode.EPISODE_COUNT) return false
        // For example, with a baseline of 7, a repeated event 7 is ignored and event 8 counts.
        if (completedEventId <= episodeCompletionBaselineEventId) return false
        episodeCompletionBaselineEventId = completedEventId
        val nextRemainingEpisodes = (current.remainingEpisodes - 1).coerceAtLeast(0)
        if (nextRemainingEpisodes <= 0) {
            val finishHandler = onTimerFinished
            timerJob?.cancel()
            timerJob = null
            onTimerFinished = null
            episodeCompletionBaselineEventId = 0L
            episodeAwaitingContentChangeFromId = null
            _state.value = TimerUiState()
            finishHandler?.invoke()
            return true
        }
        _state.value = current.copy(remainingEpisodes = nextRemainingEpisodes)
        return false
    }

    /**
     * 智能睡眠定时：根据最近一次睡眠阶段判断，若持续 5 分钟处于深睡/浅睡，则触发淡出停止。
     */
    fun setSmartSleepTimer(
        scope: CoroutineScope,
        stage: StateFlow<SleepStage?>,
        confidence: StateFlow<Int>,
        lastStatusUpdatedAtMs: StateFlow<Long>,
        onFinished: () -> Unit
    ) {
        cancelTimer()
        onTimerFinished = onFinished
        _state.value = TimerUiState(
            mode = TimerMode.SMART_SLEEP,
            isActive = true,
            smartStatus = SmartTimerStatus.WAITING_FOR_SLEEP
        )

        timerJob = scope.launch {
            var sleepConfirmedSince: Long? = null
            while (isActive) {
                // The first check happens one poll interval after start, not immediately.
                delay(SMART_POLL_INTERVAL_MS)
                val now = System.currentTimeMillis()
                val currentStage = stage.value
                val currentConfidence = confidence.value.coerceIn(0, 100)
                val lastUpdate = lastStatusUpdatedAtMs.value
                // For example, a lag of 100,000 ms, or a negative lag from clock skew, makes the
                // signal stale.
                val isRecentSignal = (now - lastUpdate) in 0..SMART_SIGNAL_MAX_AGE_MS
                val canTreatAsSleeping = when (currentStage) {
                    SleepStage.DEEP -> currentConfidence >= SMART_DEEP_MIN_CONFIDENCE
                    SleepStage.LIGHT -> currentConfidence >= SMART_LIGHT_MIN_CONFIDENCE
                    else -> false
                }
                val isSleepingState = isRecentSignal && canTreatAsSleeping

                if (isSleepingState) {
                    // The streak starts at the first qualifying poll. Any poll that does not
                    // qualify clears it again.
                    val since = sleepConfirmedSince ?: now.also { sleepConfirmedSince = it }
                    val elapsed = (now - since).coerceAtLeast(0L)
                    // With 15-second polls, the 21st qualifying poll in a row is the first to
                    // reach 300,000 ms of elapsed time.
                    val confirmedSeconds = (elapsed / 1000L).toInt()
                    _state.value = _state.value.copy(
                        smartStatus = SmartTimerStatus.CONFIRMING_SLEEP,
                        smartConfirmedSeconds = confirmedSeconds.coerceAtMost(300)
                    )
                    if (elapsed >= SMART_SLEEP_CONFIRM_MS) {
                        _state.value = _state.value.copy(
                            smartStatus = SmartTimerStatus.FADING_OUT,
                            smartConfirmedSeconds = 300
                        )
                        // finishAndReset is not called here, so the state stays FADING_OUT until
                        // markSmartFadeCompleted runs.
                        val finishHandler = onTimerFinished
                        timerJob = null
                        onTimerFinished = null
                        finishHandler?.invoke()
                        break
                    }
                } else {
                    sleepConfirmedSince = null
                    _state.value = _state.value.copy(
                        smartStatus = SmartTimerStatus.WAITING_FOR_SLEEP,
                        smartConfirmedSeconds = 0
                    )
                }
            }
        }
    }

    /**
     * 调整定时剩余时间（仅 COUNTDOWN 模式），我们以“剩余时间”视角编辑。
     * remainingSeconds <= 0 时立即结束并回调 onFinished。
     */
    fun adjustRemainingTime(remainingSeconds: Int, scope: CoroutineScope, onFinished: () -> Unit) {
        val current = _state.value
        // Only a running countdown with a known total can be adjusted.
        if (!current.isActive || current.mode != TimerMode.COUNTDOWN || current.totalSeconds <= 0) return
        // For example, with a total of 1800, a request of 2400 becomes 1800 and a request of -5
        // becomes 0.
        val safeRemaining = remainingSeconds.coerceIn(0, current.totalSeconds)
        timerJob?.cancel()
        timerJob = null
        onTimerFinished = null

        // At zero, the onFinished passed to this call runs directly, after the state is reset.
        if (safeRemaining <= 0) {
            _state.value = TimerUiState()
            onFinished()
            return
        }

        onTimerFinished = onFinished
        _state.value = current.copy(remainingSeconds = safeRemaining)
        // The new job counts down from the adjusted value while totalSeconds stays the same, so
        // progress can restart part way through.
        timerJob = scope.launch {
            var remaining = safeRemaining
            while (isActive && remaining > 0) {
                delay(1000)
                remaining--
                _state.value = _state.value.copy(remainingSeconds = remaining)
            }
            if (isActive) finishAndReset()
        }
    }

    fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
        onTimerFinished = null
        episodeCompletionBaselineEventId = 0L
        episodeAwaitingContentChangeFromId = null
        _state.value = TimerUiState()
    }

    /**
     * This method does nothing in other modes, so a late call cannot wipe a timer started after
     * the fade.
     */
    fun markSmartFadeCompleted() {
        if (_state.value.mode == TimerMode.SMART_SLEEP) {
            _state.value = TimerUiState()
        }
    }

    private fun finishAndReset() {
        // The handler is read first and invoked last. The callback then sees an idle state, and
        // any timer it starts is not wiped by this reset.
        val finishHandler = onTimerFinished
        timerJob = null
        onTimerFinished = null
        episodeCompletionBaselineEventId = 0L
        episodeAwaitingContentChangeFromId = null
        _state.value = TimerUiState()
        finishHandler?.invoke()
    }
}
