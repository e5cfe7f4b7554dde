/*
 * Animates progress linearly from its current value down to zero over 180 ms of frame time,
 * stopping early if its coroutine is cancelled.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.animateProgressRelease(progress: MutableFloatState) {
    val initial = readProgress(progress)
    val start = withFrameNanos { it }
    val release = 180f
    if (!isActive) return
    var frameTime = withFrameNanos { it }
    while (true) {
        val value = ((frameTime - start) / 1_000_000f / release).coerceIn(0f, 1f)
        // Scales the starting value, so a start of 0.6 becomes 0.3 at 90 ms.
        writeProgress(progress, initial * (1f - value))
        if (value >= 1f) {
            writeProgress(progress, 0f)
            return
        }
        if (!isActive) return
        frameTime = withFrameNanos { it }
    }
}
