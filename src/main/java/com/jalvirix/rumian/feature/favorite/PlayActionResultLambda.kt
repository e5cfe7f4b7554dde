/*
 * Suspends until the playback state shows the outcome of a play action, judging each state against
 * the error message and event id captured before the action was launched.
 */
package com.jalvirix.rumian.feature.favorite

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

private class PlayActionResultLambda(
    private val model: FavoriteViewModel,
    private val beforeErrorMessage: String?,
    private val awaitSuccess: (PlaybackUiState, Long) -> Boolean,
    private val beforeLaunchEventId: Long
) {
    // Waits for the first state that either carries a new error or satisfies awaitSuccess
    suspend operator fun invoke(scope: CoroutineScope): PlaybackUiState {
                // Flow.first stops collecting at the first matching state and returns it, and
                // throws NoSuchElementException if the flow ends first.
                return model.playback.state.first { state ->
                    val errMsg = state.errorMessage?.trim().orEmpty()
                    // A lingering error equal to beforeErrorMessage does not end the wait, but any
                    // other non-blank message does.
                    val hasError = errMsg.isNotBlank() && errMsg != beforeErrorMessage
                    val success = awaitSuccess(state, beforeLaunchEventId)
                    hasError || success
                }
            
    }
}
