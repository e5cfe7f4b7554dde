/*
 * Each effect is a data class carrying what its handler needs, a toast text or a story or
 * meditation id, while NavigateToLogin carries nothing and is a data object.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.runtime.Stable

/**
 * Sleep 助眠助手单次事件（导航/吐司）。
 */
sealed interface SleepAssistantUiEffect {
    @Stable
    data class ShowToast(val message: String) : SleepAssistantUiEffect

    @Stable
    data class NavigateToStoryDetail(val storyId: Long) : SleepAssistantUiEffect

    @Stable
    data class NavigateToMeditationDetail(val meditationId: Long) : SleepAssistantUiEffect

    @Stable
    data object NavigateToLogin : SleepAssistantUiEffect
}
