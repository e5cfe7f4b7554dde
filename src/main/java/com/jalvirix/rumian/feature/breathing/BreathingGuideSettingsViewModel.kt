/*
 * Exposes the stored breathing guide settings to the UI as a StateFlow. Each setter copies the
 * current settings with one field changed and passes that copy to the store's update, so setting a
 * value it already has causes no emission and no write.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class BreathingGuideSettingsViewModel @Inject constructor(
    private val settingsStore: BreathingGuideSettingsStore
) : ViewModel() {
    val uiState: StateFlow<BreathingGuideSettings> = settingsStore.settings

    fun setStyle(style: BreathingGuideStyle) {
        settingsStore.update { it.copy(style = style) }
    }

    fun setHapticEnabled(enabled: Boolean) {
        settingsStore.update { it.copy(hapticEnabled = enabled) }
    }

    fun setVoicePromptEnabled(enabled: Boolean) {
        settingsStore.update { it.copy(voicePromptEnabled = enabled) }
    }

    fun setKeepScreenOn(enabled: Boolean) {
        settingsStore.update { it.copy(keepScreenOn = enabled) }
    }
}
