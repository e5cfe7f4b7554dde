/*
 * Turns a stream of playback error messages into toast effects on the view model, trimming each
 * message, dropping blank ones and skipping one that equals the last message shown.
 */
package com.jalvirix.rumian.feature.player

import kotlinx.coroutines.flow.FlowCollector

private class PlaybackErrorCollector(
    private val viewModel: PlayerViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val message = value?.trim().orEmpty()
        if (message.isBlank()) return
        if (message == viewModel.lastPlaybackErrorMessage) return
        viewModel.lastPlaybackErrorMessage = message
        viewModel._effect.emit(PlayerUiEffect.ShowToast(message))
    }
}
