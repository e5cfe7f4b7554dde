/*
 * Ramps an ExoPlayer's volume from one level to another over a duration. It suspends between
 * steps, so a caller can cancel a fade by cancelling its coroutine.
 */
package com.jalvirix.rumian.capability.playback.engine

import androidx.media3.exoplayer.ExoPlayer
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

object FadeController {
    suspend fun fadeTo(
        player: ExoPlayer,
        from: Float,
        to: Float,
        durationMs: Long,
        stepMs: Long = FRAME_STEP_MS
    ) {
        val start = clampVolume(from)
        val target = clampVolume(to)
        if (durationMs <= 0L || start == target) {
            player.volume = target
            return
        }

        // Example: 300 ms at 32 ms steps gives 9 steps, so 10 volume writes and 9 delays. A
        // duration shorter than one step still makes 1 step.
        val steps = max(1, (durationMs / stepMs).toInt())
        for (i in 0..steps) {
            coroutineContext.ensureActive()
            val t = i.toFloat() / steps
            // smoothstep 缓动曲线
            val eased = t * t * (3f - 2f * t)
            player.volume = start + (target - start) * eased
            if (i < steps) {
                delay(stepMs)
            }
        }

        player.volume = target
    }

    fun clampVolume(value: Float): Float = value.coerceIn(0f, 1f)

    private const val FRAME_STEP_MS = 32L
}
