/*
 * Sends non-blank messages through a shared flow with no replay, so only active collectors get
 * them, and tryEmit drops a message when the single buffer slot is full.
 */
package com.jalvirix.rumian.core.ui.components

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ToastController {
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events: SharedFlow<String> = _events.asSharedFlow()

    fun show(message: String) {
        if (message.isBlank()) return
        _events.tryEmit(message)
    }
}
