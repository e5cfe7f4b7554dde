/*
 * Turns playback error messages into single toasts: it trims the text, drops blank or repeated
 * messages, clears the action loading state and emits a toast effect.
 */
package com.jalvirix.rumian.feature.history

import kotlinx.coroutines.flow.FlowCollector

/**
 * 统一处理播放错误并透出给页面提示。
 */
internal class PlaybackErrorCollector(
    private val viewModel: PlayHistoryViewModel,
) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        val message = value?.trim().orEmpty()
        if (message.isBlank()) return
        // The same error emitted twice in a row shows only one toast.
        if (message == viewModel.lastPlaybackErrorMessage) return
        viewModel.lastPlaybackErrorMessage = message
        viewModel.clearActionLoading()
        viewModel._effect.emit(PlayHistoryUiEffect.ShowToast(message))
    }
}
