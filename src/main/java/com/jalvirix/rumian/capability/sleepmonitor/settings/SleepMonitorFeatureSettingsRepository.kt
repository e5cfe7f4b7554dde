/*
 * Persists sleep monitor feature settings in a private SharedPreferences file and exposes them as
 * a StateFlow. Every setter writes one key, then rereads all keys into a fresh snapshot and pushes
 * it to the flow, so observers always receive a whole settings object. Stored values pass through
 * the same normalization on read as on write, so the ringtone code and snooze length are cleaned
 * both ways.
 */
package com.jalvirix.rumian.capability.sleepmonitor.settings

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SleepMonitorFeatureSettingsRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * This must stay below prefs because property initializers run in declaration order, and
     * readSnapshot would otherwise read prefs before it is assigned.
     */
    private val _settings = MutableStateFlow(readSnapshot())
    val settings: StateFlow<SleepMonitorFeatureSettings> = _settings.asStateFlow()

    fun getSnapshot(): SleepMonitorFeatureSettings = readSnapshot()

    fun setLightWakeEnabled(enabled: Boolean) {
        updateBoolean(KEY_LIGHT_WAKE, enabled)
    }

    fun setRecordSoundEnabled(enabled: Boolean) {
        updateBoolean(KEY_RECORD_SOUND, enabled)
    }

    fun setWakeAlarmEnabled(enabled: Boolean) {
        updateBoolean(KEY_WAKE_ALARM, enabled)
    }

    fun setRealtimeDecibelEnabled(enabled: Boolean) {
        updateBoolean(KEY_REALTIME_DECIBEL, enabled)
    }

    fun setRingVibrationEnabled(enabled: Boolean) {
        updateBoolean(KEY_RING_VIBRATION, enabled)
    }

    fun setRingtoneCode(code: String) {
        prefs.edit()
            .putString(KEY_RINGTONE_CODE, normalizeRingtoneCode(code))
            .apply()
        _settings.value = readSnapshot()
    }

    fun setSnoozeMinutes(minutes: Int) {
        prefs.edit()
            .putInt(KEY_SNOOZE_MINUTES, sanitizeSnoozeMinutes(minutes))
            .apply()
        _settings.value = readSnapshot()
    }

    private fun updateBoolean(key: String, value: Boolean) {
        // apply updates the in-memory preferences before returning, so the reread below sees the
        // new value even though the disk write happens later.
        prefs.edit().putBoolean(key, value).apply()
        _settings.value = readSnapshot()
    }

    /**
     * Missing keys use the same defaults as the data class, so a fresh install gives all toggles
     * on, system_alarm and 5 minutes.
     */
    private fun readSnapshot(): SleepMonitorFeatureSettings {
        return SleepMonitorFeatureSettings(
            lightWakeEnabled = prefs.getBoolean(KEY_LIGHT_WAKE, true),
            recordSoundEnabled = prefs.getBoolean(KEY_RECORD_SOUND, true),
            wakeAlarmEnabled = prefs.getBoolean(KEY_WAKE_ALARM, true),
            realtimeDecibelEnabled = prefs.getBoolean(KEY_REALTIME_DECIBEL, true),
            ringVibrationEnabled = prefs.getBoolean(KEY_RING_VIBRATION, true),
            ringtoneCode = normalizeRingtoneCode(
                prefs.getString(KEY_RINGTONE_CODE, DEFAULT_WAKE_RINGTONE)
            ),
            snoozeMinutes = sanitizeSnoozeMinutes(
                prefs.getInt(KEY_SNOOZE_MINUTES, DEFAULT_SNOOZE_MINUTES)
            ),
        )
    }
}

private const val PREFS_NAME = "sleep_monitor_feature_settings"

private const val KEY_LIGHT_WAKE = "light_wake_enabled"

private const val KEY_RECORD_SOUND = "record_sound_enabled"

private const val KEY_WAKE_ALARM = "wake_alarm_enabled"

private const val KEY_REALTIME_DECIBEL = "realtime_decibel_enabled"

private const val KEY_RING_VIBRATION = "ring_vibration_enabled"

private const val KEY_RINGTONE_CODE = "ringtone_code"

private const val KEY_SNOOZE_MINUTES = "snooze_minutes"

private const val DEFAULT_WAKE_RINGTONE = "system_alarm"

private const val DEFAULT_SNOOZE_MINUTES = 5

private const val MIN_SNOOZE_MINUTES = 1

private const val MAX_SNOOZE_MINUTES = 10

/**
 * 0 becomes 1, 15 becomes 10, and 7 stays 7.
 */
fun sanitizeSnoozeMinutes(minutes: Int): Int = minutes.coerceIn(
    minimumValue = MIN_SNOOZE_MINUTES,
    maximumValue = MAX_SNOOZE_MINUTES,
)

/**
 * Trims and lowercases first, so " Piano " and "BUTTERFLY" both give "piano"; null, empty or
 * unknown codes, including "system_alarm" itself, give system_alarm.
 */
fun normalizeRingtoneCode(code: String?): String {
    return when (code.orEmpty().trim().lowercase()) {
        // "butterfly" 和 "dopamine" 统一映射为 "piano"
        "piano",
        "butterfly",
        "dopamine" -> "piano"

        else -> DEFAULT_WAKE_RINGTONE
    }
}
