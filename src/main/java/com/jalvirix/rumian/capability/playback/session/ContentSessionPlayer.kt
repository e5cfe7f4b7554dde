/*
 * Wraps a media3 player for a media session and keeps every command the wrapped player reports,
 * except the four previous/next seek commands, which it replaces with flags computed from the
 * playback manager's state flow. A coroutine started in init recomputes those flags on each state
 * emission and calls invalidateState only when one changes, so that SimpleBasePlayer reads
 * getState again. Play, pause, stop and seek requests are launched as coroutines in the same
 * main-thread scope, and the dispatch methods let other code call the same handlers directly.
 * dispose cancels that scope, which ends the state collection.
 */
@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package com.jalvirix.rumian.capability.playback.session

import androidx.media3.common.ForwardingSimpleBasePlayer
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Exposes the content player to the media session without taking ownership of it.
 *
 * Session commands are translated into actions on [PlaybackSessionController] and
 * [AudioPlaybackManager]; previous/next commands are only advertised when the
 * controller allows them for the current playback state.
 */
class ContentSessionPlayer(
    player: Player,
    private val playbackManager: AudioPlaybackManager,
    private val sessionController: PlaybackSessionController,
) : ForwardingSimpleBasePlayer(player) {

    /**
     * SupervisorJob keeps one failing launched action from cancelling the scope and with it the
     * state collection, and Main.immediate runs the work at once when the caller is already on the
     * main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Written by the collector and read in getState, these start false, so previous and next are
     * not offered until a state emission enables them.
     */
    @Volatile
    private var canPlayNextInQueue = false
    @Volatile
    private var canPlayPreviousInQueue = false

    init {
        scope.launch {
            playbackManager.state.collectLatest { uiState ->
                val canNext = sessionController.canPlayNext(uiState)
                val canPrevious = sessionController.canPlayPrevious(uiState)
                // Unchanged pairs are skipped, so emissions that leave both flags the same cause
                // no state rebuild or session update.
                if (canNext != canPlayNextInQueue || canPrevious != canPlayPreviousInQueue) {
                    canPlayNextInQueue = canNext
                    canPlayPreviousInQueue = canPrevious
                    invalidateState()
                }
            }
        }
    }

    override fun getState(): State {
        val wrappedState = super.getState()
        // Replace the wrapped player's previous/next commands with the queue's availability.
        val commands = Player.Commands.Builder().apply {
            for (index in 0 until wrappedState.availableCommands.size()) {
                val command = wrappedState.availableCommands[index]
                when (command) {
                    Player.COMMAND_SEEK_TO_PREVIOUS,
                    Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
                    Player.COMMAND_SEEK_TO_NEXT,
                    Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM ->
                        Unit
                    else ->
                        add(command)
                }
            }
            // Each flag adds both the general and the media-item command, so with previous true
            // and next false a controller sees only the two previous commands.
            if (canPlayPreviousInQueue) {
                add(Player.COMMAND_SEEK_TO_PREVIOUS)
                add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
            }
            if (canPlayNextInQueue) {
                add(Player.COMMAND_SEEK_TO_NEXT)
                add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
            }
        }.build()
        return wrappedState.buildUpon().setAvailableCommands(commands).build()
    }

    /**
     * getState is protected in SimpleBasePlayer, and this returns the state with the rewritten
     * command set to outside callers.
     */
    fun exportedState(): State = state

    /**
     * These call the handlers directly, so they skip the base class's checks on which commands are
     * available.
     */
    fun dispatchSetPlayWhenReady(playWhenReady: Boolean) =
        handleSetPlayWhenReady(playWhenReady)

    fun dispatchStop() =
        handleStop()

    fun dispatchSeek(
        mediaItemIndex: Int,
        positionMs: Long,
        seekCommand: Int,
    ) = handleSeek(mediaItemIndex, positionMs, seekCommand)

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        scope.launch {
            if (playWhenReady) {
                sessionController.play()
            } else {
                sessionController.pause()
            }
        }
        // The returned future is already complete, so the base class treats the request as
        // finished before the launched play or pause has run.
        return Futures.immediateVoidFuture()
    }

    override fun handleStop(): ListenableFuture<*> {
        scope.launch {
            playbackManager.stopAll()
        }
        return Futures.immediateVoidFuture()
    }

    override fun handleSeek(
        mediaItemIndex: Int,
        positionMs: Long,
        seekCommand: Int,
    ): ListenableFuture<*> {
        // mediaItemIndex is not read here. Previous and next go through the controller's queue,
        // and every other seek command seeks the content to positionMs.
        when (seekCommand) {
            Player.COMMAND_SEEK_TO_PREVIOUS,
            Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
            -> {
                scope.launch {
                    sessionController.playPrevious()
                }
            }
            Player.COMMAND_SEEK_TO_NEXT,
            Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
            -> {
                scope.launch {
                    sessionController.playNext()
                }
            }
            Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM ->
                scope.launch {
                    playbackManager.seekContent(positionMs)
                }
            else ->
                scope.launch {
                    playbackManager.seekContent(positionMs)
                }
        }
        return Futures.immediateVoidFuture()
    }

    /**
     * Only the coroutine scope is cancelled here, and the wrapped player is not released by this
     * call.
     */
    fun dispose() {
        scope.cancel()
    }
}
