/*
 * Chooses how long to wait before the next sleep-monitor sample by tracking a power mode from
 * recent sensor context and events. Sound, motion and user events, and loud or high-motion
 * samples, all enter HIGH_ATTENTION for six minutes from the latest trigger. Otherwise
 * onSampleContext counts consecutive quiet samples and consecutive samples lacking fresh data to
 * pick LOW_POWER or NORMAL. currentMode lazily ends an expired HIGH_ATTENTION, and nextDelayMillis
 * maps the mode to 30, 90 or 180 seconds. All public methods synchronize on the instance because
 * the counters and deadline are shared between them.
 */
package com.jalvirix.rumian.capability.sleepmonitor.collector

import com.jalvirix.rumian.capability.sleepmonitor.model.MonitorPowerMode
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MonitorPowerScheduler @Inject constructor() {
    @Volatile
    private var highAttentionUntil: Long = 0L

    @Volatile
    private var mode: MonitorPowerMode = MonitorPowerMode.NORMAL

    private var quietStableTicks = 0
    private var missingSignalTicks = 0

    @Synchronized
    fun currentMode(nowMillis: Long = System.currentTimeMillis()): MonitorPowerMode {
        // While the deadline is ahead the mode stays HIGH_ATTENTION; after reset the deadline is
        // 0, so any positive time falls through.
        if (nowMillis < highAttentionUntil) {
            mode = MonitorPowerMode.HIGH_ATTENTION
            return mode
        }

        // Expiry always demotes to NORMAL rather than LOW_POWER; the next onSampleContext call
        // recomputes the mode from the tick counters.
        if (mode == MonitorPowerMode.HIGH_ATTENTION) {
            mode = MonitorPowerMode.NORMAL
        }
        return mode
    }

    @Synchronized
    fun onSampleContext(
        noiseDb: Int,
        motionLevel: Int,
        phoneUsed: Boolean,
        hasFreshNoise: Boolean,
        hasFreshMotion: Boolean,
        nowMillis: Long = System.currentTimeMillis()
    ) {
        // A sample counts as fresh only when both noise and motion are fresh; two stale samples in
        // a row force NORMAL below.
        if (hasFreshNoise && hasFreshMotion) {
            missingSignalTicks = 0
        } else {
            missingSignalTicks += 1
        }

        // Any trigger returns early, so the missing-signal count is updated but the quiet streak
        // restarts from zero.
        if (phoneUsed || noiseDb >= 52 || motionLevel >= 58) {
            enterHighAttention(nowMillis)
            quietStableTicks = 0
            return
        }

        // A noise reading of 0 is outside 1..36 and breaks the quiet streak, as does any stale
        // signal.
        if (hasFreshNoise && hasFreshMotion && noiseDb in 1..36 && motionLevel <= 24) {
            quietStableTicks += 1
        } else {
            quietStableTicks = 0
        }
        // The missing-signal check comes first, so stale data overrides a long quiet streak;
        // LOW_POWER needs 8 consecutive fresh quiet samples.
        mode = if (missingSignalTicks >= MISSING_SIGNAL_NORMAL_TICKS) {
            MonitorPowerMode.NORMAL
        } else if (quietStableTicks >= LOW_POWER_REQUIRED_TICKS) {
            MonitorPowerMode.LOW_POWER
        } else {
            MonitorPowerMode.NORMAL
        }
    }

    @Synchronized
    fun onSoundEvent(nowMillis: Long = System.currentTimeMillis()) {
        enterHighAttention(nowMillis)
        quietStableTicks = 0
    }

    @Synchronized
    fun onMotionEvent(nowMillis: Long = System.currentTimeMillis()) {
        enterHighAttention(nowMillis)
        quietStableTicks = 0
    }

    @Synchronized
    fun onUserInteraction(nowMillis: Long = System.currentTimeMillis()) {
        enterHighAttention(nowMillis)
        quietStableTicks = 0
    }

    @Synchronized
    fun nextDelayMillis(nowMillis: Long = System.currentTimeMillis()): Long {
        return when (currentMode(nowMillis)) {
            MonitorPowerMode.HIGH_ATTENTION -> HIGH_ATTENTION_SAMPLE_INTERVAL_MS
            MonitorPowerMode.NORMAL -> NORMAL_SAMPLE_INTERVAL_MS
            MonitorPowerMode.LOW_POWER -> LOW_POWER_SAMPLE_INTERVAL_MS
        }
    }

    @Synchronized
    fun statusText(audioMonitoringEnabled: Boolean): String {
        return "\u7761\u7720\u76d1\u6d4b\u4e2d"
    }

    @Synchronized
    fun reset() {
        mode = MonitorPowerMode.NORMAL
        highAttentionUntil = 0L
        quietStableTicks = 0
        missingSignalTicks = 0
    }

    private fun enterHighAttention(nowMillis: Long) {
        // Each trigger extends the deadline from the latest event: triggers at 0 and 300000 ms
        // keep HIGH_ATTENTION until 660000 ms.
        highAttentionUntil = nowMillis + HIGH_ATTENTION_KEEP_MS
        mode = MonitorPowerMode.HIGH_ATTENTION
    }

    companion object {
        private const val HIGH_ATTENTION_KEEP_MS = 6 * 60_000L
        private const val HIGH_ATTENTION_SAMPLE_INTERVAL_MS = 30_000L
        private const val NORMAL_SAMPLE_INTERVAL_MS = 90_000L
        private const val LOW_POWER_SAMPLE_INTERVAL_MS = 180_000L
        private const val LOW_POWER_REQUIRED_TICKS = 8
        private const val MISSING_SIGNAL_NORMAL_TICKS = 2
    }
}
