/*
 * Keeps two playback settings in a dedicated preferences DataStore and exposes each as a Flow.
 * Both read flows map one shared flow. On a read error, that flow reports the error non-fatally
 * and substitutes empty preferences, so readers get the defaults instead of an error. Setters
 * write through edit, and collectors then see the new values.
 */
package com.jalvirix.rumian.capability.playback.persist

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.jalvirix.rumian.core.observability.CrashReporter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The delegate yields one DataStore per process for this file name, shared by every instance that
 * reads or writes here.
 */
private val Context.playbackDataStore by preferencesDataStore(name = "playback_prefs")

/**
 * 播放相关偏好：背景白噪音 id 与冥想结束后背景音续播分钟数，存放在一份独立的 DataStore 中。
 */
@Singleton
class PlaybackPrefs @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    internal val KEY_BACKGROUND_WHITE_NOISE_ID = longPreferencesKey("background_white_noise_id")
    internal val KEY_MEDITATION_BACKGROUND_CONTINUE_MINUTES =
        intPreferencesKey("meditation_background_continue_minutes")

    /** 读取失败时上报并当作空偏好处理。 */
    private val safePreferences = context.playbackDataStore.data.catch { e ->
        if (e is CancellationException) throw e
        // Cancellation is rethrown above, so only real read failures reach this report.
        CrashReporter.recordNonFatal("playback_store", "read_playback_preferences", e)
        // After this fallback emission the upstream is finished, so that collection ends and sees
        // no later writes.
        emit(emptyPreferences())
    }

    /**
     * 背景循环播放的白噪音 id。
     *
     * null = 未选择（或存储值不大于 0）。
     */
    val backgroundWhiteNoiseId: Flow<Long?> = safePreferences
        .map { it[KEY_BACKGROUND_WHITE_NOISE_ID]?.takeIf { id -> id > 0L } }

    // Null removes the key. Zero or a negative id is still stored but reads back as null.
    suspend fun setBackgroundWhiteNoiseId(soundId: Long?) {
        context.playbackDataStore.edit { prefs ->
            if (soundId == null) prefs.remove(KEY_BACKGROUND_WHITE_NOISE_ID)
            else prefs[KEY_BACKGROUND_WHITE_NOISE_ID] = soundId
        }
    }

    /**
     * 冥想结束后背景音继续播放的分钟数，限定在 0..180，默认 30 分钟。
     */
    val meditationBackgroundContinueMinutes: Flow<Int> = safePreferences
        .map { (it[KEY_MEDITATION_BACKGROUND_CONTINUE_MINUTES] ?: 30).coerceIn(0, 180) }

    // Clamped on write as well as on read, e.g. 240 is stored as 180 and -5 as 0. An absent key
    // reads as 30.
    suspend fun setMeditationBackgroundContinueMinutes(minutes: Int) {
        context.playbackDataStore.edit { prefs ->
            prefs[KEY_MEDITATION_BACKGROUND_CONTINUE_MINUTES] = minutes.coerceIn(0, 180)
        }
    }
}
