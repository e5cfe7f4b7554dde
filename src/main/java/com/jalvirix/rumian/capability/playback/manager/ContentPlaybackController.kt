/*
 * Mirrors the content player held by AudioEngine into PlaybackStateStore as PlaybackEvents, and
 * turns play, pause, resume, seek and stop requests into engine calls. One Player.Listener,
 * registered once, maps playing, buffering, ended and error changes to loading, pause, resume,
 * completion and error events. While playing, a coroutine polls the player every 500 ms and
 * dispatches progress only when it has moved enough. For preview content, reaching or seeking past
 * the limit pauses the player and pins the reported position there through previewVirtualEndMs,
 * and the next resume seeks back to zero. Each play and stop clears the dedup fields, the
 * completion key and the virtual end.
 */
package com.jalvirix.rumian.capability.playback.manager

import android.net.Uri

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

import com.jalvirix.rumian.capability.playback.engine.AudioEngine
import com.jalvirix.rumian.capability.playback.event.PlaybackEvent
import com.jalvirix.rumian.capability.playback.model.ContentPlaybackState
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.state.PlaybackStateStore

import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Singleton
class ContentPlaybackController @Inject constructor(
    private val engine: AudioEngine,
    private val stateStore: PlaybackStateStore
) {

    /**
     * Progress polling runs here on the main dispatcher. SupervisorJob keeps one failed child from
     * cancelling the scope.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate
    )

    /**
     * Holds at most one live polling loop; startProgressLoop refuses to launch a second while this
     * one is active.
     */
    private var progressJob: Job? = null
    /**
     * Together with the next two fields, these record the last dispatched progress. Long.MIN_VALUE
     * and null mean nothing has been sent yet, so the next non-forced update always goes out.
     */
    private var lastProgressPositionMs: Long = Long.MIN_VALUE
    private var lastProgressDurationMs: Long = Long.MIN_VALUE
    private var lastProgressPlaying: Boolean? = null
    /**
     * Key "type:id:previewStartedAtMs" of the content already completed. It stops ContentCompleted
     * from firing twice, for example when the preview poll completes first and STATE_ENDED arrives
     * later.
     */
    private var lastCompletedSessionKey: String? = null

    // ── 试听虚拟终点 ─────────────────────────────────────────────────────────
    //
    // 试听播放中 Seek 到预览终点或之后时，不真正 seek 内部 Player，
    // 只暂停内部 Player，并把 UI 进度固定到预览终点。
    //
    // 重新点击播放后，再真正 seek 回 0，复位整段试听状态。
    private var previewVirtualEndMs: Long? = null

    // ── 播放器监听器 ─────────────────────────────────────────────────────────

    private var listenerAttached = false

    /**
     * Only the first call registers a listener. Later calls return at once, and their callbacks
     * are never used.
     */
    fun attachPlayerListener(
        onBecamePlaying: () -> Unit,
        onBecameNotPlaying: () -> Unit,
        onCompleted: () -> Unit,
        onError: () -> Unit,
        onStateChanged: () -> Unit
    ) {
        if (listenerAttached) return
        listenerAttached = true

        engine.contentPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Read so a stall in buffering can be told apart from a real pause.
                val playbackState = engine.contentPlayer.playbackState

                // Once playing, loading is cleared, a forced snapshot is sent and polling starts.
                if (isPlaying) {
                    stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(false))
                    stateStore.dispatch(PlaybackEvent.ContentResumed)

                    updateProgressSnapshot(force = true)
                    startProgressLoop()
                    onBecamePlaying()
                    return
                }

                stopProgressLoop()

                // Buffering only raises loading and sends no ContentPaused, so a stall never looks
                // like a user pause.
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(true))
                    }

                    else -> {
                        stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(false))
                        stateStore.dispatch(PlaybackEvent.ContentPaused)
                        updateProgressSnapshot(force = true)
                    }
                }

                onBecameNotPlaying()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Forced before the state events so the store already has the player's current
                // position and duration.
                updateProgressSnapshot(force = true)
                onStateChanged()

                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(true))
                    }

                    Player.STATE_READY -> {
                        stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(false))
                    }

                    Player.STATE_ENDED -> {
                        stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(false))
                        // Completion runs before the loop stops; the session key keeps it to one
                        // dispatch per session.
                        completeCurrentContentOnce()
                        stopProgressLoop()
                        onCompleted()
                    }

                    Player.STATE_IDLE -> {
                        stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(false))
                        stopProgressLoop()
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                val message = PlaybackErrorMessageResolver.resolve(error)

                stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(false))
                stateStore.dispatch(PlaybackEvent.ContentError(message))

                stopProgressLoop()
                onError()
            }
        })
    }

    suspend fun prepareForPlayback() {
        engine.prepareForPlayback()
    }

    /**
     * Order matters: the dedup fields, completion key and virtual end are cleared before
     * ContentStarted, so the new item's first progress is never suppressed or pinned. The preview
     * length is clamped, so 900 becomes 300 and 0 becomes 1. A negative start position is stored
     * as 0.
     */
    suspend fun play(
        type: ContentType,
        id: Long,
        uri: Uri,
        title: String?,
        subtitle: String?,
        coverUrl: String?,
        coverResourceId: Long? = null,
        coverVersion: Int? = null,
        startPositionMs: Long?,
        totalDurationMs: Long? = null,
        isPreview: Boolean = false,
        previewDurationSec: Int? = null
    ) {
        resetProgressDedup()
        lastCompletedSessionKey = null
        previewVirtualEndMs = null

        val previewSec = previewDurationSec?.coerceIn(1, MAX_PREVIEW_SECONDS)

        stateStore.dispatch(
            PlaybackEvent.ContentStarted(
                type = type,
                id = id,
                uri = uri,
                title = title,
                subtitle = subtitle,
                coverUrl = coverUrl,
                coverResourceId = coverResourceId,
                coverVersion = coverVersion,
                positionMs = startPositionMs?.coerceAtLeast(0L) ?: 0L,
                totalDurationMs = totalDurationMs?.coerceAtLeast(0L),
                isPreview = isPreview,
                previewDurationSec = previewSec
            )
        )

        stateStore.dispatch(PlaybackEvent.ErrorCleared)

        try {
            // A blank cover or an unsupported scheme leaves artworkUri null, and playback still
            // starts.
            val artworkUri = coverUrl
                ?.trim()
                .nullIfBlank()
                ?.let(::safeArtworkUri)

            engine.playContent(
                uri = uri,
                title = title,
                subtitle = subtitle,
                artworkUri = artworkUri,
                startPositionMs = startPositionMs
            )
        } catch (throwable: Throwable) {
            // Any engine failure becomes ContentError with the exception's message, or the fixed
            // fallback text when the message is blank.
            stateStore.dispatch(
                PlaybackEvent.ContentError(
                    message = throwable.message.nullIfBlank() ?: "音频播放失败"
                )
            )
            stopProgressLoop()
        }
    }

    fun pause() {
        engine.pauseContent()
        // Forced so the paused position shows at once. The polling loop is stopped by the listener
        // when isPlaying turns false.
        updateProgressSnapshot(force = true)
    }

    fun resume() {
        val state = stateStore.snapshot()
        val content = state.content
        // For a 30 s preview this is 30000, so any position from 29750 on (limit minus the 250 ms
        // tolerance) resets to zero before playing. The larger of the stored and player positions
        // is used because a virtual-end seek leaves the player short of the limit.
        val previewLimitMs = content?.let(::previewLimitMs)

        // ── 试听播放中的虚拟终点 ─────────────────────────────────────────────
        //
        // 如果已经到达或接近（250ms 以内）预览终点，
        // 先真正 seek(0)，复位整段试听，再继续播放。
        if (
            content?.isPreview == true &&
            previewLimitMs != null &&
            maxOf(
                content.positionMs.coerceAtLeast(0L),
                engine.contentPlayer.currentPosition.coerceAtLeast(0L)
            ) >= previewLimitMs - PREVIEW_END_TOLERANCE_MS
        ) {
            previewVirtualEndMs = null

            engine.contentPlayer.seekTo(0L)

            dispatchProgress(
                positionMs = 0L,
                durationMs = maxOf(
                    content.durationMs,
                    maxOf(
                        safeDuration(engine.contentPlayer.duration),
                        previewLimitMs
                    )
                ),
                isPlaying = false,
                force = true
            )

            // Cleared so the restarted preview can complete again.
            lastCompletedSessionKey = null
        }

        // Polling starts here as well as in the listener; the isActive guard keeps a single loop.
        engine.resumeContent()

        updateProgressSnapshot(force = true)
        startProgressLoop()

        stateStore.dispatch(PlaybackEvent.ErrorCleared)
    }

    /**
     * With a 30000 ms preview limit, a target of 30000 or 45000 pauses and pins the UI at 30000
     * without moving the player. A target of 20000 seeks for real. For non-preview content, -5
     * seeks to 0.
     */
    fun seek(positionMs: Long) {
        val state = stateStore.snapshot()
        val content = state.content
        val previewLimitMs = content?.let(::previewLimitMs)

        // ── 试听虚拟窗口 ────────────────────────────────────────────────────
        //
        // 对试听播放中的 Seek，只会出现两种行为：
        //
        // 1. 目标仍在预览范围内：执行真实 seek（限制在预览范围内）。
        // 2. 目标越过预览终点：不真实 seek；
        //    只暂停内部 Player，并把 UI 固定到预览终点。
        if (
            content?.isPreview == true &&
            previewLimitMs != null &&
            positionMs >= previewLimitMs
        ) {
            // Later snapshots read this and keep reporting the limit until a real seek, resume,
            // play or stop clears it.
            previewVirtualEndMs = previewLimitMs

            engine.pauseContent()
            // Stopped here because pausing alone only stops the loop later, through the listener.
            stopProgressLoop()

            stateStore.dispatch(PlaybackEvent.ContentLoadingChanged(false))

            dispatchProgress(
                positionMs = previewLimitMs,
                durationMs = maxOf(
                    content.durationMs,
                    maxOf(
                        safeDuration(engine.contentPlayer.duration),
                        previewLimitMs
                    )
                ),
                isPlaying = false,
                force = true
            )

            return
        }

        // 执行真实 seek，清除虚拟终点。
        previewVirtualEndMs = null

        val safePosition = if (
            content?.isPreview == true &&
            previewLimitMs != null
        ) {
            positionMs.coerceIn(0L, previewLimitMs)
        } else {
            positionMs.coerceAtLeast(0L)
        }

        // The listener's forced snapshot may follow; this one updates the store without waiting
        // for it.
        engine.contentPlayer.seekTo(safePosition)
        updateProgressSnapshot(force = true)
    }

    /**
     * Clears the same controller state as forceStopWithoutDispatch, then tells the store that
     * content stopped.
     */
    fun stop() {
        engine.stopContent()
        stopProgressLoop()
        resetProgressDedup()
        lastCompletedSessionKey = null
        previewVirtualEndMs = null
        stateStore.dispatch(PlaybackEvent.ContentStopped)
    }

    /**
     * Stops the engine and clears local state but sends no event, so the store keeps its current
     * content.
     */
    fun forceStopWithoutDispatch() {
        engine.stopContent()
        stopProgressLoop()
        resetProgressDedup()
        lastCompletedSessionKey = null
        previewVirtualEndMs = null
    }

    /**
     * Polling stops before the fade so no progress is sent during it. The finally block clears
     * state even when the fade throws or is cancelled. No ContentStopped is sent here.
     */
    suspend fun fadeOutAndStop(durationMs: Long) {
        stopProgressLoop()

        try {
            engine.fadeOutContentAndStop(durationMs)
        } finally {
            resetProgressDedup()
            lastCompletedSessionKey = null
            previewVirtualEndMs = null
        }
    }

    /**
     * Returns without doing anything when the store has no content. Otherwise one of three
     * branches runs: pinned virtual end, preview limit just reached, or ordinary progress.
     */
    fun updateProgressSnapshot(force: Boolean = false) {
        val state = stateStore.snapshot()
        val content = state.content ?: return
        val safeDurationMs = safeDuration(engine.contentPlayer.duration)
        val previewLimitMs = previewLimitMs(content)

        // 虚拟终点只对试听内容生效
        val virtualEndMs = previewVirtualEndMs?.takeIf {
            content.isPreview && previewLimitMs != null
        }

        // ── 已停在虚拟预览终点 ───────────────────────────────────────────────
        if (virtualEndMs != null) {
            val virtualPositionMs = virtualEndMs
            // Duration is the largest of the stored duration, the player's duration and the pinned
            // position, so the bar never shows a position past its end.
            val safeVirtualDuration = maxOf(
                content.durationMs,
                maxOf(safeDurationMs, virtualPositionMs)
            )

            dispatchProgress(
                positionMs = virtualPositionMs,
                durationMs = safeVirtualDuration,
                isPlaying = false,
                force = force
            )

            return
        }

        val actualPositionMs = engine.contentPlayer.currentPosition.coerceAtLeast(0L)
        val isPlaying = engine.contentPlayer.isPlaying

        // ── 试听播放中普通进度刷新 ───────────────────────────────────────────
        //
        // 进度轮询不经过 seek()，在这里拦截到达预览终点的情况：
        // 暂停内部 Player，把进度固定到预览终点，并标记试听完成。
        if (
            content.isPreview &&
            previewLimitMs != null &&
            actualPositionMs >= previewLimitMs
        ) {
            previewVirtualEndMs = previewLimitMs

            engine.pauseContent()

            val virtualDurationMs = maxOf(
                content.durationMs,
                maxOf(safeDurationMs, previewLimitMs)
            )

            dispatchProgress(
                positionMs = previewLimitMs,
                durationMs = virtualDurationMs,
                isPlaying = false,
                force = true
            )

            // Progress was just dispatched, so the extra forced snapshot is skipped.
            completeCurrentContentOnce(updateProgressFirst = false)
            stopProgressLoop()

            return
        }

        dispatchProgress(
            positionMs = actualPositionMs,
            durationMs = safeDurationMs,
            isPlaying = isPlaying,
            force = force
        )
    }

    fun isActuallyPlaying(): Boolean {
        return engine.isContentActuallyPlaying()
    }

    // ── 内部进度 ─────────────────────────────────────────────────────────────

    private fun startProgressLoop() {
        if (progressJob?.isActive == true) return

        progressJob = scope.launch {
            while (isActive) {
                // The loop ends on its own once the store has no content.
                if (stateStore.snapshot().content == null) break

                // Not forced, so small movements are dropped by dispatchProgress.
                updateProgressSnapshot(force = false)
                delay(PROGRESS_POLL_INTERVAL_MS)
            }
        }
    }

    private fun stopProgressLoop() {
        progressJob?.cancel()
        progressJob = null
    }

    private fun dispatchProgress(
        positionMs: Long,
        durationMs: Long,
        isPlaying: Boolean,
        force: Boolean
    ) {
        // If the last value was 10000 ms and the new one is 10400 with the same playing flag, the
        // update is dropped (400 < 450). At 10500 it is sent. Forced calls skip this check but
        // still record their values.
        if (!force) {
            val lastPositionMs = lastProgressPositionMs
            val lastDurationMs = lastProgressDurationMs
            val lastIsPlaying = lastProgressPlaying

            if (
                lastIsPlaying == isPlaying &&
                lastPositionMs != Long.MIN_VALUE &&
                lastDurationMs != Long.MIN_VALUE &&
                abs(positionMs - lastPositionMs) < PROGRESS_DISPATCH_DELTA_MS &&
                abs(durationMs - lastDurationMs) < PROGRESS_DISPATCH_DELTA_MS
            ) {
                return
            }
        }

        lastProgressPositionMs = positionMs
        lastProgressDurationMs = durationMs
        lastProgressPlaying = isPlaying

        stateStore.dispatch(
            PlaybackEvent.ContentProgressUpdated(
                positionMs = positionMs,
                durationMs = durationMs,
                isPlaying = isPlaying
            )
        )
    }

    /**
     * A null previewStartedAtMs counts as 0 in the key. With the default flag, a forced snapshot
     * is sent before ContentCompleted so the final position lands first.
     */
    private fun completeCurrentContentOnce(updateProgressFirst: Boolean = true) {
        val current = stateStore.snapshot().content ?: return
        val sessionKey = buildString {
            append(current.type)
            append(':')
            append(current.id)
            append(':')
            append(current.previewStartedAtMs ?: 0L)
        }

        if (lastCompletedSessionKey == sessionKey) return

        lastCompletedSessionKey = sessionKey

        if (updateProgressFirst) {
            updateProgressSnapshot(force = true)
        }

        stateStore.dispatch(PlaybackEvent.ContentCompleted)
    }

    private fun resetProgressDedup() {
        lastProgressPositionMs = Long.MIN_VALUE
        lastProgressDurationMs = Long.MIN_VALUE
        lastProgressPlaying = null
    }

    // ── 工具函数 ──────────────────────────────────────────────────────────────

    private fun safeArtworkUri(value: String): Uri? {
        val uri = runCatching {
            Uri.parse(value)
        }.getOrNull() ?: return null

        return when (uri.scheme?.lowercase(Locale.ROOT)) {
            "android.resource",
            "file",
            "http",
            "https",
            "content" -> uri
            else -> null
        }
    }

    /**
     * Null for non-preview content or a missing length. Otherwise the seconds are clamped to
     * 1..300 and converted to milliseconds: 45 gives 45000 and 0 gives 1000.
     */
    private fun previewLimitMs(state: ContentPlaybackState): Long? {
        if (!state.isPreview) return null

        return state.previewDurationSec
            ?.coerceIn(1, MAX_PREVIEW_SECONDS)
            ?.toLong()
            ?.times(1_000L)
    }

    private fun safeDuration(value: Long): Long {
        // Negative durations, such as the player's unknown-duration value, are reported as 0.
        return if (value < 0L) 0L else value
    }

    private fun String?.nullIfBlank(): String? {
        return this?.takeIf { it.isNotBlank() }
    }

    private companion object {
        const val PROGRESS_POLL_INTERVAL_MS = 500L
        /**
         * Just under the 500 ms poll interval, so steady playback is sent on every tick and only
         * smaller changes are dropped.
         */
        const val PROGRESS_DISPATCH_DELTA_MS = 450L

        const val MAX_PREVIEW_SECONDS = 300
        const val PREVIEW_END_TOLERANCE_MS = 250L
    }
}
