/*
 * Exposes the mix playback state to a Media3 session as a SimpleBasePlayer that runs on the main
 * looper. A coroutine collects every manager state into latestState and calls invalidateState, so
 * getState maps the newest snapshot through stateMapper. Player commands are launched on the same
 * scope and return already-completed futures, and their effects show up later through the
 * collected state. In-item seeks set a temporary preview position that getState shows until
 * playback catches up or resumes. dispose cancels the collector and any pending command
 * coroutines.
 */
@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package com.jalvirix.rumian.capability.playback.session

import android.os.Looper
import androidx.media3.common.SimpleBasePlayer
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MixSessionPlayer(
    private val playbackManager: AudioPlaybackManager,
    private val sessionController: PlaybackSessionController,
    private val stateMapper: SessionStateMapper
) : SimpleBasePlayer(Looper.getMainLooper()) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Seeded from the current value so getState has a snapshot before the first collected
     * emission.
     */
    @Volatile private var latestState: PlaybackUiState = playbackManager.state.value
    /**
     * Position set by an in-item seek; null means the shown position is derived from latestState.
     */
    @Volatile private var previewPositionMs: Long? = null

    init {
        scope.launch {
            playbackManager.state.collectLatest { state ->
                latestState = state
                if (!state.mixPlayEnabled) {
                    previewPositionMs = null
                } else {
                    // Drop the seek preview once playback has caught up with it or is playing again
                    val previewMs = previewPositionMs
                    // Example: a preview of 60000 and a derived position of 59000 differ by 1000,
                    // within the 1500 tolerance, so the preview is cleared.
                    if (previewMs != null && (kotlin.math.abs(previewMs - resolveMixPositionMs(state)) <= 1_500L || state.isAnyPlaying)) {
                        previewPositionMs = null
                    }
                }
                invalidateState()
            }
        }
    }

    override fun getState(): State {
        val state = latestState
        val effectiveMixPlayState = if (!state.mixPlayEnabled) {
            state
        } else {
            // With a total of 300000 and a preview of 120000, the remaining time shown is 180000;
            // a preview past the total clamps to it, giving 0 remaining.
            val visiblePositionMs = (previewPositionMs ?: resolveMixPositionMs(state))
                .coerceIn(0L, state.mixPlayTotalMs.coerceAtLeast(0L))
            state.copy(
                mixPlayRemainingMs = (state.mixPlayTotalMs - visiblePositionMs)
                    .coerceIn(0L, state.mixPlayTotalMs.coerceAtLeast(0L))
            )
        }

        return stateMapper.mapMixState(
            state = effectiveMixPlayState,
            canPlayNext = sessionController.canPlayNext(effectiveMixPlayState),
            canPlayPrevious = sessionController.canPlayPrevious(effectiveMixPlayState)
        )
    }

    fun exportedState(): State = state

    /**
     * These dispatch methods call the protected handlers directly from outside the player.
     */
    fun dispatchSetPlayWhenReady(playWhenReady: Boolean) = handleSetPlayWhenReady(playWhenReady)

    fun dispatchStop() = handleStop()

    fun dispatchSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int) =
        handleSeek(mediaItemIndex, positionMs, seekCommand)

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        scope.launch {
            if (playWhenReady) {
                sessionController.play()
            } else {
                sessionController.pause()
            }
        }
        // The future completes before the launched play or pause has run.
        return Futures.immediateVoidFuture()
    }

    override fun handleStop(): ListenableFuture<*> {
        scope.launch {
            playbackManager.stopAll()
        }
        return Futures.immediateVoidFuture()
    }

    override fun handleSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
        when (seekCommand) {
            COMMAND_SEEK_TO_PREVIOUS,
            COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM -> {
                scope.launch {
                    sessionController.playPrevious()
                }
            }

            COMMAND_SEEK_TO_NEXT,
            COMMAND_SEEK_TO_NEXT_MEDIA_ITEM -> {
                scope.launch {
                    sessionController.playNext()
                }
            }

            else -> {
                // In-item seeks move the mix countdown; the preview position is shown until
                // playback catches up or resumes.
                val state = latestState
                // When mix play is off, in-item seeks change nothing.
                if (state.mixPlayEnabled) {
                    val seekPositionMs = positionMs.coerceIn(0L, state.mixPlayTotalMs.coerceAtLeast(0L))
                    previewPositionMs = seekPositionMs
                    scope.launch {
                        sessionController.seekMixPosition(seekPositionMs)
                    }
                    // Shows the preview at once instead of waiting for the next manager emission.
                    invalidateState()
                }
            }
        }
        return Futures.immediateVoidFuture()
    }

    fun dispose() {
        scope.cancel()
    }

    private fun resolveMixPositionMs(state: PlaybackUiState): Long {
        // Elapsed mix time, clamped so that a remaining value above the total gives 0 rather than
        // a negative position.
        return (state.mixPlayTotalMs - state.mixPlayRemainingMs).coerceAtLeast(0L)
    }
}
