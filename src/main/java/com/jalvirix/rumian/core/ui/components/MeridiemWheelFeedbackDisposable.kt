/*
 * Lets a Compose DisposableEffect free the feedback's tone generator when the effect leaves
 * composition.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.runtime.DisposableEffectResult

internal class MeridiemWheelFeedbackDisposable(
    private val feedback: MeridiemWheelFeedback,
) : DisposableEffectResult {
    override fun dispose() {
        feedback.release()
    }
}
