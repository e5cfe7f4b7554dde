/*
 * Wraps a PlaybackCoordinator and a TimerManager behind the AudioPlaybackManager interface.
 * Playback commands that change state go through submit, which hands a block to PlaybackActor; the
 * actor runs that block against the coordinator. Timer calls go straight to TimerManager, and
 * Mix-duration calls go straight to the coordinator. When a timer fires, its callback launches on
 * the manager's own scope and re-enters the actor, so the stop is queued behind earlier commands.
 * Episode-timer remaining times are estimated here from the current PlaybackUiState's position,
 * duration, queue and play mode.
 */
package com.jalvirix.rumian.capability.playback.manager

import android.net.Uri
import com.jalvirix.rumian.capability.alarm.TimerManager
import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Actor 化的 AudioPlaybackManager 实现。
 * 播放相关的状态修改操作路由到 PlaybackActor 串行执行；定时器与 Mix 时长直接转发。
 * 纯查询方法（estimateEpisodeRemainingTime）不经过队列。
 */
@Singleton
class AudioPlaybackManagerImpl @Inject constructor(
    internal val coordinator: PlaybackCoordinator,
    internal val timerManager: TimerManager,
    private val playbackActor: PlaybackActor,
    private val sleepRealtimeMonitorCenter: SleepRealtimeMonitorCenter
) : AudioPlaybackManager {

    /**
     * SupervisorJob keeps one failing launched child, such as a timer callback, from cancelling
     * the scope and the state collector started in init. Main.immediate runs launched blocks
     * without redispatch when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        // collectLatest cancels an unfinished update for an older state when a newer state
        // arrives, and a fresh EpisodeTimerEstimateUpdater is built for each emission.
        scope.launch {
            // Every playback state is forwarded, so an episode timer's remaining-time estimate
            // follows the current content; PlaybackService counts the finished episodes.
            coordinator.uiState.collectLatest { playbackState ->
                EpisodeTimerEstimateUpdater(this@AudioPlaybackManagerImpl).update(playbackState)
            }
        }
    }

    // ---- 查询方法（不经过 Actor 队列，直接读状态） ----
    override val state: StateFlow<PlaybackUiState>
        get() = coordinator.uiState
    override val timerState: StateFlow<TimerUiState>
        get() = timerManager.state
    override val meditationBackgroundContinueMinutes: StateFlow<Int?>
        get() = coordinator.meditationBackgroundContinueMinutes

    /**
     * Both lookups suspend on the coordinator directly rather than waiting in the actor queue.
     */
    override suspend fun getBackgroundWhiteNoiseId(): Long? = coordinator.getBackgroundWhiteNoiseId()
    override suspend fun getPreferredBackgroundWhiteNoiseId(): Long? = coordinator.getPreferredBackgroundWhiteNoiseId()

    // ---- 定时器（Manager 自身状态，不经过 Actor） ----
    override fun setTimer(minutes: Int) = timerManager.setTimer(minutes, scope) { stopAllFromCallback() }
    /**
     * Episode timers only make sense for meditation and story content, so for any other content
     * type the call returns silently and leaves the timer unchanged.
     */
    override fun setEpisodeTimer(episodes: Int) {
        val state = state.value
        if (state.contentType != ContentType.MEDITATION && state.contentType != ContentType.STORY) return
        // Zero or negative requests are raised to one episode, so a call with 0 arms a timer for
        // the current episode only.
        val fixedEpisodes = episodes.coerceAtLeast(1)
        // The estimate's seconds seed the countdown, and isEstimated tells TimerManager whether
        // any duration in it was guessed.
        val estimate = estimateEpisodeRemainingTime(state, fixedEpisodes)
        timerManager.setEpisodeTimer(
            episodes = fixedEpisodes,
            currentCompletedEventId = state.contentCompletedEventId,
            initialRemainingSeconds = estimate.seconds,
            isTimeEstimated = estimate.isEstimated
        ) { stopAllFromCallback() }
    }
    override fun onContentEpisodeCompleted(completedEventId: Long): Boolean =
        timerManager.onContentEpisodeCompleted(completedEventId)

    /**
     * Returns false without touching the timer when no content is active, there is no next item,
     * or the content is neither meditation nor story.
     */
    override fun onManualEpisodeAdvance(steps: Int): Boolean {
        val state = state.value
        if (!state.isContentActive || !state.hasNext) return false
        if (state.contentType != ContentType.MEDITATION && state.contentType != ContentType.STORY) {
            return false
        }

        val currentDurationMs = resolveCurrentDurationMs(state)
        // Remaining seconds are rounded up: for a 125,400 ms duration at position 60,000 ms,
        // (65,400 + 999) / 1000 gives 66 s.
        val currentRemainingSeconds = if (currentDurationMs > 0L) {
            // Clamping keeps a position past the end from producing a negative remainder.
            val positionMs = state.contentPositionMs.coerceIn(0L, currentDurationMs)
            ((currentDurationMs - positionMs + 999L) / 1000L)
                .coerceAtLeast(0L)
                .coerceAtMost(Int.MAX_VALUE.toLong())
                .toInt()
        } else {
            // When no duration is known from either state or queue, the current episode counts as
            // having no time left.
            0
        }

        return timerManager.onManualEpisodeAdvance(
            currentContentId = state.contentId,
            currentRemainingSeconds = currentRemainingSeconds,
            steps = steps
        )
    }
    /**
     * The smart timer is given the sleep monitor's current stage, confidence and last update time,
     * and when it fires it triggers a fade-out instead of a hard stop.
     */
    override fun setSmartSleepTimer() = timerManager.setSmartSleepTimer(
        scope = scope,
        stage = sleepRealtimeMonitorCenter.stage,
        confidence = sleepRealtimeMonitorCenter.confidence,
        lastStatusUpdatedAtMs = sleepRealtimeMonitorCenter.lastStatusUpdatedAtMs
    ) { smartFadeOutFromCallback() }
    override fun cancelTimer() = timerManager.cancelTimer()
    override fun adjustTimerRemaining(remainingSeconds: Int) =
        timerManager.adjustRemainingTime(remainingSeconds, scope) { stopAllFromCallback() }

    // ---- Mix 时间（不经过 Actor，直接转发给 Coordinator） ----
    override fun setMixPlayDuration(durationMs: Long) {
        coordinator.setMixPlayDuration(durationMs)
    }
    override fun resetMixPlayDuration() {
        coordinator.resetMixPlayDuration()
    }

    // ---- 定时器回调确保在 Actor 串行中运行 ----
    private fun stopAllFromCallback() {
        // Timer callbacks are plain functions, so launching here lets them call the suspending
        // submit. The callback returns at once, and stopAll runs later in actor order.
        scope.launch { submit { it.stopAll() } }
    }
    private fun smartFadeOutFromCallback() {
        scope.launch {
            // The finally block marks the smart fade complete whether the fade-out finishes,
            // throws or is cancelled.
            try {
                submit { it.smartFadeOutAndStop(SMART_FADE_OUT_MS) }
            } finally {
                timerManager.markSmartFadeCompleted()
            }
        }
    }

    /**
     * Estimates the time until the given number of episodes, counting the current one, have
     * finished. isEstimated becomes true whenever some duration had to be substituted or could not
     * be counted.
     */
    internal fun estimateEpisodeRemainingTime(
        state: PlaybackUiState,
        episodes: Int
    ): EpisodeTimeEstimate {
        // Zero or fewer episodes, or no active content, yields 0 seconds flagged as estimated.
        if (episodes <= 0 || !state.isContentActive) {
            return EpisodeTimeEstimate(seconds = 0, isEstimated = true)
        }
        val queueItems = state.queueItems
        val currentDurationMs = resolveCurrentDurationMs(state)
        // With an unknown duration (0), the subtraction goes negative, and the outer clamp turns
        // it into 0 remaining.
        val currentRemainingMs = (currentDurationMs - if (currentDurationMs > 0L) {
            state.contentPositionMs.coerceIn(0L, currentDurationMs)
        } else {
            state.contentPositionMs.coerceAtLeast(0L)
        }).coerceAtLeast(0L)
        var hasEstimatedTail = currentDurationMs <= 0L
        // A single episode needs only the current episode's remainder.
        if (episodes <= 1) {
            return EpisodeTimeEstimate(
                seconds = currentRemainingMs.toCeilSeconds(),
                isEstimated = hasEstimatedTail
            )
        }
        // Collects positive durations, in milliseconds, from every Content entry in the queue.
        // Other item kinds and missing or non-positive values are skipped.
        val knownDurationMsList = queueItems.mapNotNull { item ->
            (item as? PlaybackQueueItem.Content)
                ?.durationSec
                ?.takeIf { it > 0 }
                ?.toLong()
                ?.times(1000L)
        }
        val averageDurationMs = if (knownDurationMsList.isNotEmpty()) {
            // The average has a floor of 1 s; durations of 600 s and 900 s average to 750,000 ms.
            // If no queue duration is known, the current duration is used instead, and if that is
            // unknown too, 0 is used, so unknown later episodes add nothing.
            knownDurationMsList.average().toLong().coerceAtLeast(1000L)
        } else if (currentDurationMs > 0L) {
            currentDurationMs
        } else {
            0L
        }
        val remainingEpisodesAfterCurrent = episodes - 1
        // Without a usable queue position, each later episode is costed at the average. For
        // example, 30,000 ms left plus 750,000 ms × 2 gives 1,530 s for three episodes.
        if (queueItems.isEmpty() || state.currentQueueIndex !in queueItems.indices) {
            hasEstimatedTail = true
            return EpisodeTimeEstimate(
                seconds = (currentRemainingMs + averageDurationMs * remainingEpisodesAfterCurrent).toCeilSeconds(),
                isEstimated = true
            )
        }

        // Also sets hasEstimatedTail as a side effect whenever it falls back to the average.
        fun durationAt(index: Int): Long {
            val duration = (queueItems.getOrNull(index) as? PlaybackQueueItem.Content)
                ?.durationSec
                ?.takeIf { it > 0 }
                ?.toLong()
                ?.times(1000L)
            if (duration == null) {
                hasEstimatedTail = true
                return averageDurationMs
            }
            return duration
        }

        when (state.playMode) {
            PlayMode.SINGLE_REPEAT -> {
                // Repeat-one replays the same item, so later episodes reuse the current duration.
                // If that is unknown, the queue entry's duration is used, or else the average.
                val sameEpisodeDuration = currentDurationMs.takeIf { it > 0L } ?: durationAt(state.currentQueueIndex)
                // Zero here means no duration and no average could be found, so the total covers
                // only the current remainder.
                if (sameEpisodeDuration <= 0L) {
                    hasEstimatedTail = true
                }
                return EpisodeTimeEstimate(
                    seconds = (currentRemainingMs + sameEpisodeDuration * remainingEpisodesAfterCurrent).toCeilSeconds(),
                    isEstimated = hasEstimatedTail
                )
            }

            // Walks forward through the queue. return@repeat skips only that iteration, so
            // positions past the end add nothing and mark the result estimated. With 5 items,
            // index 3 and 4 episodes, only index 4 is added.
            PlayMode.SEQUENTIAL -> {
                var total = currentRemainingMs
                repeat(remainingEpisodesAfterCurrent) { offset ->
                    val nextIndex = state.currentQueueIndex + offset + 1
                    if (nextIndex !in queueItems.indices) {
                        hasEstimatedTail = true
                        return@repeat
                    }
                    total += durationAt(nextIndex)
                }
                return EpisodeTimeEstimate(
                    seconds = total.toCeilSeconds(),
                    isEstimated = hasEstimatedTail
                )
            }

            // The index wraps with modulo; the earlier empty-queue check rules out division by
            // zero. With 3 items, index 2 and 3 episodes, indices 0 and 1 are added.
            PlayMode.LIST_REPEAT -> {
                var total = currentRemainingMs
                repeat(remainingEpisodesAfterCurrent) { offset ->
                    val nextIndex = (state.currentQueueIndex + offset + 1) % queueItems.size
                    total += durationAt(nextIndex)
                }
                return EpisodeTimeEstimate(
                    seconds = total.toCeilSeconds(),
                    isEstimated = hasEstimatedTail
                )
            }

            // The next items are not known in shuffle order, so the average is always used and the
            // result is always estimated.
            PlayMode.SHUFFLE -> {
                hasEstimatedTail = true
                return EpisodeTimeEstimate(
                    seconds = (currentRemainingMs + averageDurationMs * remainingEpisodesAfterCurrent).toCeilSeconds(),
                    isEstimated = true
                )
            }
        }
    }

    /**
     * Prefers the duration reported in state and otherwise uses the current queue item's
     * durationSec. It returns 0 when neither is positive.
     */
    private fun resolveCurrentDurationMs(state: PlaybackUiState): Long =
        if (state.contentDurationMs > 0L) {
            state.contentDurationMs
        } else {
            (state.queueItems.getOrNull(state.currentQueueIndex) as? PlaybackQueueItem.Content)
                ?.durationSec
                ?.takeIf { it > 0 }
                ?.toLong()
                ?.times(1000L)
                ?: 0L
        }

    /**
     * Ceiling conversion from milliseconds to seconds: negatives count as 0, 1 ms becomes 1 s,
     * 1000 ms stays 1 s, and very large values saturate at Int.MAX_VALUE.
     */
    private fun Long.toCeilSeconds(): Int =
        ((coerceAtLeast(0L) + 999L) / 1000L)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()

    internal data class EpisodeTimeEstimate(
        val seconds: Int,
        val isEstimated: Boolean
    )

    // ---- 以下方法全部通过 PlaybackActor 串行执行 ----

    override suspend fun playWhiteNoise(
        soundId: Long,
        uri: Uri,
        title: String?,
        volume: Float,
        fadeInMs: Long,
        setAsBackground: Boolean,
        iconCode: String?,
        colorHex: String?,
        allowLoop: Boolean,
        isPreview: Boolean,
        previewDurationSec: Int?,
        rememberBackgroundSelection: Boolean
    ) = submit { it.playWhiteNoise(soundId, uri, title, volume, fadeInMs, setAsBackground, iconCode, colorHex, allowLoop, isPreview, previewDurationSec, rememberBackgroundSelection) }

    /**
     * Like every command below, it suspends until the actor has run it, so commands from different
     * callers cannot interleave inside the coordinator.
     */
    override suspend fun stopWhiteNoise(soundId: Long, fadeOutMs: Long) =
        submit { it.stopWhiteNoise(soundId, fadeOutMs) }

    override suspend fun setWhiteNoiseVolume(soundId: Long, volume: Float) =
        submit { it.setWhiteNoiseVolume(soundId, volume) }

    override suspend fun setWhiteNoiseSpeed(soundId: Long, speed: Float) =
        submit { it.setWhiteNoiseSpeed(soundId, speed) }

    override suspend fun stopAllWhiteNoise(fadeOutMs: Long) =
        submit { it.stopAllWhiteNoise(fadeOutMs) }

    override suspend fun toggleWhiteNoise(soundId: Long) =
        submit { it.toggleWhiteNoise(soundId) }

    override suspend fun setBackgroundWhiteNoise(soundId: Long?, rememberBackgroundSelection: Boolean) =
        submit { it.setBackgroundWhiteNoise(soundId, rememberBackgroundSelection) }

    override suspend fun setMeditationBackgroundContinueMinutes(minutes: Int) =
        submit { it.setMeditationBackgroundContinueMinutes(minutes) }

    override suspend fun playContent(
        type: ContentType,
        id: Long,
        uri: Uri,
        title: String?,
        subtitle: String?,
        coverUrl: String?,
        coverResourceId: Long?,
        coverVersion: Int?,
        startPositionMs: Long?,
        totalDurationMs: Long?,
        isPreview: Boolean,
        previewDurationSec: Int?
    ) = submit { it.playContent(type, id, uri, title, subtitle, coverUrl, coverResourceId, coverVersion, startPositionMs, totalDurationMs, isPreview, previewDurationSec) }

    override suspend fun pauseContent() = submit { it.pauseContent() }

    override suspend fun resumeContent() = submit { it.resumeContent() }

    override suspend fun seekContent(positionMs: Long) = submit { it.seekContent(positionMs) }

    override suspend fun seekMixPosition(positionMs: Long) = submit { it.seekMixPosition(positionMs) }

    override suspend fun stopContent() = submit { it.stopContent() }

    /**
     * Shares its path with the timer callback's stop, so a user stop and a timer stop are applied
     * one after the other.
     */
    override suspend fun stopAll() = submit { it.stopAll() }

    override suspend fun setPresetMixMeta(
        id: Long,
        title: String?,
        coverUrl: String?,
        targetType: Int?,
        soundIds: List<Long>,
        recipe: List<MixTrackRecipe>
    ) = submit { it.setPresetMixMeta(id, title, coverUrl, targetType, soundIds, recipe) }

    override suspend fun clearPresetMixMeta() = submit { it.clearPresetMixMeta() }

    override suspend fun setPlaybackLoading(loading: Boolean) = submit { it.setPlaybackLoading(loading) }

    override suspend fun reportPlaybackError(message: String) = submit { it.reportPlaybackError(message) }

    override suspend fun clearPlaybackError() = submit { it.clearPlaybackError() }

    override suspend fun updateQueueContext(
        playlistId: Long?,
        playlistName: String?,
        items: List<PlaybackQueueItem>,
        currentIndex: Int
    ) = submit { it.updateQueueContext(playlistId, playlistName, items, currentIndex) }

    override suspend fun setPlayMode(mode: PlayMode) = submit { it.setPlayMode(mode) }

    override suspend fun cyclePlayMode() = submit { it.cyclePlayMode() }

    /**
     * Inlined so each command's lambda is built at the call site. crossinline is needed because
     * the block runs inside the actor's lambda, where a non-local return is not allowed. The call
     * returns whatever the block returns.
     */
    private suspend inline fun <T> submit(crossinline block: suspend (PlaybackCoordinator) -> T): T =
        playbackActor.submit { block(coordinator) }

    companion object {
        /**
         * Smart-timer fade-outs last one minute.
         */
        private const val SMART_FADE_OUT_MS = 60_000L
    }

}
