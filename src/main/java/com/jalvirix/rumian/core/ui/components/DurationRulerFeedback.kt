/*
 * Turns ruler movement into click sounds on a View, ignoring calls within 16 ms of the last
 * accepted one.
 */
package com.jalvirix.rumian.core.ui.components

import android.os.SystemClock
import android.view.SoundEffectConstants
import android.view.View

internal class DurationRulerFeedback(private val view: View) {
    private var lastTickAt = 0L

    fun tick(steps: Int = 1) {
        val now = SystemClock.uptimeMillis()
        if (now - lastTickAt < 16) return
        lastTickAt = now
        // Clicks per call are clamped: steps 0 gives one click, and 5 gives three.
        repeat(steps.coerceIn(1, 3)) {
            view.playSoundEffect(SoundEffectConstants.CLICK)
        }
    }
}
