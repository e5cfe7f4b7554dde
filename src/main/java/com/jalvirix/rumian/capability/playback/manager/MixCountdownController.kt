/*
 * Runs a once-per-second countdown over the white-noise mix state held in PlaybackStateStore, and
 * fires a timeout callback when the remaining time reaches zero. Time only counts down while a
 * caller-supplied check reports a track playing. One job on a main-thread scope is kept in
 * mixPlayJob: ensureCountdown starts it, and cancel, setDuration and resetDuration stop it. Every
 * change is published as a MixDurationChanged event instead of being held here, so the store
 * snapshot is the shared state.
 */
package com.jalvirix.rumian.capability.playback.manager

import com.jalvirix.rumian.capability.playback.event.PlaybackEvent
import com.jalvirix.rumian.capability.playback.state.PlaybackStateStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Singleton
class MixCountdownController @Inject constructor(
    private val stateStore: PlaybackStateStore
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var mixPlayJob: Job? = null

    fun ensureCountdown(hasAnyTrack: () -> Boolean, anyTrackPlaying: () -> Boolean, onTimeoutStopAllWhiteNoise: suspend () -> Unit) {
        // A second call while a countdown is running is ignored, so it does not start a parallel
        // tick loop.
        if (mixPlayJob?.isActive == true) return
        if (!hasAnyTrack()) return

        // Turns mix play on with the default 30-minute total and remaining time if it was off. A
        // countdown that is already enabled keeps its remaining time.
        if (!stateStore.snapshot().whiteNoise.mixPlayEnabled) {
            stateStore.dispatch(PlaybackEvent.MixDurationChanged(true, DEFAULT_MIX_MS, DEFAULT_MIX_MS))
        }

        mixPlayJob = scope.launch {
            // The first tick waits a full second, so starting a countdown never uses up time at
            // once.
            delay(1000)
            while (true) {
                val state = stateStore.snapshot()
                if (state.whiteNoise.tracks.isEmpty()) {
                    this@MixCountdownController.cancel(resetState = true)
                    return@launch
                }
                if (anyTrackPlaying()) {
                    // Takes one second off, floored at zero: 1,500 ms left becomes 500, and 800 ms
                    // becomes 0, which completes the mix on this tick. Seconds with nothing
                    // playing are skipped, so only playing time counts.
                    val nextRemaining = (state.whiteNoise.mixPlayRemainingMs - 1000).coerceAtLeast(0)
                    stateStore.dispatch(PlaybackEvent.MixDurationChanged(true, state.whiteNoise.mixPlayTotalMs, nextRemaining))
                    if (nextRemaining <= 0) {
                        stateStore.dispatch(PlaybackEvent.MixCompleted)
                        onTimeoutStopAllWhiteNoise()
                        break
                    }
                }
                delay(1000)
            }
            // Reached only through the break after completion. Resets the total and remaining time
            // to the default and leaves mix play enabled.
            stateStore.dispatch(PlaybackEvent.MixDurationChanged(true, DEFAULT_MIX_MS, DEFAULT_MIX_MS))
        }
    }

    fun cancel(resetState: Boolean) {
        mixPlayJob?.cancel()
        mixPlayJob = null
        if (resetState) {
            stateStore.dispatch(PlaybackEvent.MixDurationChanged(false, DEFAULT_MIX_MS, DEFAULT_MIX_MS))
        }
    }

    fun setDuration(durationMs: Long, hasAnyTrack: Boolean, restartCountdown: () -> Unit) {
        // Clamps to between one minute and two hours: 30,000 ms becomes 60,000, and three hours
        // becomes 7,200,000.
        val normalized = durationMs.coerceIn(60 * 1000L, MAX_MIX_MS)
        stateStore.dispatch(PlaybackEvent.MixDurationChanged(true, normalized, normalized))
        if (hasAnyTrack) {
            // The old job must be cleared first, or a restart through ensureCountdown would return
            // early on the still-active job.
            mixPlayJob?.cancel()
            mixPlayJob = null
            restartCountdown()
        }
    }

    fun resetDuration() {
        stateStore.dispatch(PlaybackEvent.MixDurationChanged(false, DEFAULT_MIX_MS, DEFAULT_MIX_MS))
        mixPlayJob?.cancel()
        mixPlayJob = null
    }

    fun seekPosition(positionMs: Long) {
        val state = stateStore.snapshot()
        if (!state.whiteNoise.mixPlayEnabled) return
        val total = state.whiteNoise.mixPlayTotalMs.coerceAtLeast(0)
        // Turns a position into remaining time, clamped to the range 0 to total. With a 1,800,000
        // ms total, position 600,000 leaves 1,200,000, and any position past the total leaves 0.
        // The running job is left alone.
        val remaining = (total - positionMs.coerceIn(0, total)).coerceIn(0, total)
        stateStore.dispatch(PlaybackEvent.MixDurationChanged(true, total, remaining))
    }

    companion object {
        const val DEFAULT_MIX_MS = 30 * 60 * 1000L
        private const val MAX_MIX_MS = 2 * 60 * 60 * 1000L
    }
}
