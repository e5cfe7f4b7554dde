/*
 * Ends the players' lifetime when the route leaves composition: both audio players are released
 * and any pending haptics are cancelled.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.compose.runtime.DisposableEffectResult

internal class PlayersDisposable(
    private val backgroundAudioPlayer: BreathingBackgroundAudioPlayer,
    private val breathingAudioPlayer: BreathingAudioPlayer,
    private val breathingHapticPlayer: BreathingHapticPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        backgroundAudioPlayer.release()
        breathingAudioPlayer.release()
        breathingHapticPlayer.cancel()
    }
}
