/*
 * Suspends until playback shows an outcome for a play request. Each state is compared against
 * values captured before launch: the earlier error message and a launch event id that is handed to
 * the success check.
 */
package com.jalvirix.rumian.feature.playlist.detail

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

private class PlayActionWaiter(
    private val viewModel: PlaylistDetailViewModel,
    private val beforeErrorMessage: String?,
    private val awaitSuccess: (PlaybackUiState, Long) -> Boolean,
    private val beforeLaunchEventId: Long,
) {

    // Waits for the first playback state that shows a new error or that awaitSuccess accepts.
    suspend operator fun invoke(scope: CoroutineScope): PlaybackUiState {
        // first stops collecting at the first match and returns that state. If the flow completes
        // without a match, it throws NoSuchElementException.
        return viewModel.playback.state.first { state ->
            val errorMessage = state.errorMessage?.trim().orEmpty()
            // An error equal to the one seen before launch counts as old, so a stale error does
            // not end the wait.
            val hasNewError = errorMessage.isNotBlank() && errorMessage != beforeErrorMessage
            val succeeded = awaitSuccess(state, beforeLaunchEventId)
            hasNewError || succeeded
        }
    }
}
