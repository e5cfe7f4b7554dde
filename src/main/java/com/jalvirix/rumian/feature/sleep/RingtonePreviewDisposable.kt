/*
 * Releases the ringtone preview player when the Compose disposable effect that returns this object
 * leaves composition.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.runtime.DisposableEffectResult
import com.jalvirix.rumian.capability.alarm.WakeRingtonePreviewPlayer

class RingtonePreviewDisposable(
    private val previewPlayer: WakeRingtonePreviewPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        previewPlayer.release()
    }
}
