/*
 * Turns playback error messages into toast effects. Blank messages and repeats of the last shown
 * message are dropped; that last message is stored on the view model.
 */
package com.jalvirix.rumian.feature.playlist.detail

import kotlinx.coroutines.flow.FlowCollector

private class PlaybackErrorCollector<T>(
    private val viewModel: PlaylistDetailViewModel,
) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        val message = value
            ?.trim()
            .orEmpty()
        if (message.isBlank()) {
            return
        }
        if (message == viewModel.lastPlaybackErrorMessage) {
            return
        }
        // The message is recorded before the toast is emitted, so the same error arriving again is
        // ignored until a different one replaces it.
        viewModel.lastPlaybackErrorMessage = message
        viewModel.clearActionLoading()
        viewModel._effect.emit(PlaylistDetailUiEffect.ShowToast(message))
    }
}
