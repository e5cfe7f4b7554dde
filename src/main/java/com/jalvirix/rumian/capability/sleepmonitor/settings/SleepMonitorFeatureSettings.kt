/*
 * Holds the sleep monitor's toggles, alarm tone and snooze length, and derives from them whether
 * the microphone is needed and a clamped snooze value.
 */
package com.jalvirix.rumian.capability.sleepmonitor.settings

data class SleepMonitorFeatureSettings(
    val lightWakeEnabled: Boolean = true,
    val recordSoundEnabled: Boolean = true,
    val wakeAlarmEnabled: Boolean = true,
    val realtimeDecibelEnabled: Boolean = true,
    val ringVibrationEnabled: Boolean = true,
    val ringtoneCode: String = "system_alarm",
    val snoozeMinutes: Int = 5,
) {
    val microphoneSamplingEnabled: Boolean
        get() = recordSoundEnabled || realtimeDecibelEnabled

    /**
     * Clamps to 1..10, so a constructed value of 0 reads as 1.
     */
    val safeSnoozeMinutes: Int
        get() = sanitizeSnoozeMinutes(snoozeMinutes)
}
