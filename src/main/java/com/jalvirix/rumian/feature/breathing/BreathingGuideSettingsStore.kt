/*
 * Keeps the breathing guide settings in one app-wide instance. It loads them from private
 * SharedPreferences once, at construction, and exposes them as a StateFlow. update applies a
 * transform to the current value, publishes the result and writes all four fields back. After
 * startup the in-memory flow is what read and settings return, so neither goes back to disk.
 */
package com.jalvirix.rumian.feature.breathing

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class BreathingGuideSettingsStore @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    private val _settings = MutableStateFlow(readFromPrefs())
    val settings: StateFlow<BreathingGuideSettings> = _settings.asStateFlow()
    fun read(): BreathingGuideSettings = _settings.value
    /**
     * Returns early when the transform yields an equal value, so collectors see no new emission
     * and nothing is written.
     */
    fun update(transform: (BreathingGuideSettings) -> BreathingGuideSettings) {
        val previous = _settings.value
        val next = transform(previous)
        if (next == previous) return
        _settings.value = next
        persist(next)
    }
    /**
     * Missing keys fall back to the same defaults as BreathingGuideSettings, and an unrecognised
     * stored style string becomes REGULAR through fromStorage.
     */
    private fun readFromPrefs(): BreathingGuideSettings {
        return BreathingGuideSettings(
            style = BreathingGuideStyle.fromStorage(
                prefs.getString(KEY_GUIDE_STYLE, BreathingGuideStyle.REGULAR.storageValue)
            ),
            hapticEnabled = prefs.getBoolean(KEY_HAPTIC_ENABLED, false),
            voicePromptEnabled = prefs.getBoolean(KEY_VOICE_PROMPT_ENABLED, true),
            keepScreenOn = prefs.getBoolean(KEY_KEEP_SCREEN_ON, false)
        )
    }

    /**
     * apply writes in the background; _settings has already been set to the new value before this
     * runs.
     */
    private fun persist(settings: BreathingGuideSettings) {
        prefs.edit()
            .putString(KEY_GUIDE_STYLE, settings.style.storageValue)
            .putBoolean(KEY_HAPTIC_ENABLED, settings.hapticEnabled)
            .putBoolean(KEY_VOICE_PROMPT_ENABLED, settings.voicePromptEnabled)
            .putBoolean(KEY_KEEP_SCREEN_ON, settings.keepScreenOn)
            .apply()
    }

    private companion object {
        private const val PREFS_NAME = "breathing_guide_settings"
        private const val KEY_GUIDE_STYLE = "guide_style"
        private const val KEY_HAPTIC_ENABLED = "haptic_enabled"
        private const val KEY_VOICE_PROMPT_ENABLED = "voice_prompt_enabled"
        private const val KEY_KEEP_SCREEN_ON = "keep_screen_on"
    }
}
