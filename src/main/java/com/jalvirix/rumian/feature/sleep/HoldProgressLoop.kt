/*
 * Advances a hold progress value from 0 to 1 over holdDurationMs, one step per display frame. At 1
 * it sets completed, clears pressing and calls onStop before returning.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.runHoldProgress(
    holdDurationMs: Long,
    onStop: () -> Unit,
    progress: MutableFloatState,
    completed: MutableState<Boolean>,
    pressing: MutableState<Boolean>
) {
    val start = withFrameNanos { it }
    if (!isActive) return
    var frameTime = withFrameNanos { it }
    while (true) {
        // Nanoseconds become milliseconds, then a clamped fraction: with holdDurationMs 1500, 750
        // ms after start gives 0.5.
        val value = ((frameTime - start) / 1_000_000f / holdDurationMs)
            .coerceIn(0f, 1f)
        writeProgress(progress, value)
        if (value >= 1f) {
            writeCompleted(completed, true)
            writePressing(pressing, false)
            onStop()
            return
        }
        if (!isActive) return
        frameTime = withFrameNanos { it }
    }
}
