/*
 * Turns playback error messages into one-shot toast effects: null, blank and repeated messages are
 * skipped, and the view model's action loading is cleared before the toast is emitted.
 */
package com.jalvirix.rumian.feature.favorite

import kotlinx.coroutines.flow.FlowCollector

private class ErrorMessageCollector(
    private val model: FavoriteViewModel
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
            val msg = value?.trim().orEmpty()
            if (msg.isBlank()) return
            // Show each distinct error message only once in a row
            if (msg == model.lastPlaybackErrorMessage) return
            // Stored before the toast, so the same trimmed text is dropped until a different
            // message arrives.
            model.lastPlaybackErrorMessage = msg
            model.clearActionLoading()
            model._effect.emit(FavoriteUiEffect.ShowToast(msg))
        
    }
}
