/*
 * Suspends until the playback state shows a new error or meets the caller's success check, then
 * returns that state.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import kotlinx.coroutines.flow.first

private suspend fun PlayHistoryViewModel.runPlayActionWithInlineLoadingResult(
    beforeErrorMessage: String?,
    awaitSuccess: (state: PlaybackUiState, beforeEventId: Long) -> Boolean,
    beforeLaunchEventId: Long,
): PlaybackUiState = playback.state
    .first { state ->
        val errorMessage = state.errorMessage?.trim().orEmpty()
        // An error equal to the one recorded before the action does not end the wait.
        val hasNewError = errorMessage.isNotBlank() && errorMessage != beforeErrorMessage
        // Success is always evaluated, even when a new error is already present.
        val succeeded = awaitSuccess(state, beforeLaunchEventId)
        // If neither ever holds, the call keeps suspending.
        hasNewError || succeeded
    }
