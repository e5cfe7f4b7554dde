/*
 * Exposes one media3 player on the main looper that routes play/pause, stop and seek commands,
 * plus state queries, to either the content or the mix session player, chosen by the latest
 * PlaybackUiState's isContentActive flag. Callers push each new state through
 * onPlaybackStateChanged, which stores it and calls invalidateState only when a coarse signature
 * differs. That invalidation makes the base player call getState again, which then reads the
 * exported state of whichever player is active. Both cached fields are volatile so that states
 * pushed from another thread are seen by the main-looper callbacks.
 */
package com.jalvirix.rumian.capability.playback.session

import android.os.Looper
import androidx.media3.common.SimpleBasePlayer
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.google.common.util.concurrent.ListenableFuture

class SessionRouterPlayer(
    private val playbackManager: AudioPlaybackManager,
    private val contentSessionPlayer: ContentSessionPlayer,
    private val mixSessionPlayer: MixSessionPlayer
) : SimpleBasePlayer(Looper.getMainLooper()) {

    /**
     * Seeded from the manager's current state so routing and the first signature are valid before
     * any push arrives.
     */
    @Volatile
    private var latestState: PlaybackUiState = playbackManager.state.value
    @Volatile
    private var lastSignature = RouterSignature.from(latestState)

    fun onPlaybackStateChanged(state: PlaybackUiState) {
        latestState = state
        val signature = RouterSignature.from(state)
        // Sub-second changes are ignored. For example, a content position moving from 12,400 ms to
        // 12,900 ms gives bucket 12 both times, so no invalidation happens.
        if (signature != lastSignature) {
            lastSignature = signature
            invalidateState()
        }
    }

    override fun getState(): State = activePlayerState()

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        // The route is read at call time from latestState, so a command follows the newest pushed
        // state even when that push did not trigger invalidation.
        return if (latestState.isContentActive) {
            contentSessionPlayer.dispatchSetPlayWhenReady(playWhenReady)
        } else {
            mixSessionPlayer.dispatchSetPlayWhenReady(playWhenReady)
        }
    }

    override fun handleStop(): ListenableFuture<*> {
        return if (latestState.isContentActive) {
            contentSessionPlayer.dispatchStop()
        } else {
            mixSessionPlayer.dispatchStop()
        }
    }

    override fun handleSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
        return if (latestState.isContentActive) {
            contentSessionPlayer.dispatchSeek(mediaItemIndex, positionMs, seekCommand)
        } else {
            mixSessionPlayer.dispatchSeek(mediaItemIndex, positionMs, seekCommand)
        }
    }

    /**
     * getState delegates here, so the state the base player reports always comes from the same
     * side that commands are sent to.
     */
    private fun activePlayerState(): State {
        return if (latestState.isContentActive) {
            contentSessionPlayer.exportedState()
        } else {
            mixSessionPlayer.exportedState()
        }
    }

    // Coarse view of the playback state (positions in whole seconds); the player is only invalidated when it changes.
    private data class RouterSignature(
        val isContentActive: Boolean,
        val isAnyPlaying: Boolean,
        val contentId: Long?,
        val contentPositionBucketSec: Long,
        val contentDurationBucketSec: Long,
        val contentTitle: String?,
        val mixKey: String,
        val mixPositionBucketSec: Long,
        val mixDurationBucketSec: Long,
        val canNext: Boolean,
        val canPrevious: Boolean,
        val playModeOrdinal: Int,
        val launchEventId: Long,
        val contentCompletedEventId: Long,
        val mixCompletedEventId: Long
    ) {
        companion object {
            fun from(state: PlaybackUiState): RouterSignature {
                return RouterSignature(
                    isContentActive = state.isContentActive,
                    isAnyPlaying = state.isAnyPlaying,
                    contentId = state.contentId,
                    contentPositionBucketSec = state.contentPositionMs / 1000L,
                    contentDurationBucketSec = state.contentDurationMs / 1000L,
                    contentTitle = state.contentTitle,
                    mixKey = buildString {
                        // Null type and id are written as 0, so a null value and an explicit 0
                        // produce the same key.
                        append(state.presetMixTargetType ?: 0)
                        append(':')
                        append(state.presetMixId ?: 0L)
                        append(':')
                        // Only the first three noises are included, so a change to a fourth or
                        // later noise does not invalidate the player on its own.
                        state.whiteNoises.take(3).forEach { noise ->
                            append(noise.soundId)
                            append('/')
                            append(if (noise.isPlaying) 1 else 0)
                            append('/')
                            // Volume is stored as a truncated percent. For example, 0.456f becomes
                            // 45, so volume steps smaller than 1% go unnoticed.
                            append((noise.volume * 100f).toInt())
                            append('|')
                        }
                        append(':')
                        append(state.notificationTitle)
                        append(':')
                        append(state.notificationSubtitle.orEmpty())
                        append(':')
                        append(state.notificationCoverUrl.orEmpty())
                    },
                    mixPositionBucketSec = (state.mixPlayTotalMs - state.mixPlayRemainingMs).coerceAtLeast(0L) / 1000L,
                    mixDurationBucketSec = state.mixPlayTotalMs / 1000L,
                    canNext = state.hasNext,
                    canPrevious = state.hasPrevious,
                    playModeOrdinal = state.playMode.ordinal,
                    launchEventId = state.playbackLaunchEventId,
                    contentCompletedEventId = state.contentCompletedEventId,
                    mixCompletedEventId = state.mixCompletedEventId
                )
            }
        }
    }
}
