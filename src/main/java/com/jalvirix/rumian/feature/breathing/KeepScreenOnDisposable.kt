/*
 * Restores a view's keepScreenOn flag to the value captured before the session when the effect is
 * disposed.
 */
package com.jalvirix.rumian.feature.breathing

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
    private val sessionView: View,
    private val originalKeepScreenOn: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        sessionView.keepScreenOn = originalKeepScreenOn
    }
}
