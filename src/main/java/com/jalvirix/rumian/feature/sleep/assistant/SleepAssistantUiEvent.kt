/*
 * CategorySelectionCollector raises SelectCategory with a category id taken from the tapped tab.
 * Other events carry the launch mode on entry, the clicked list or recommend item, or the section
 * for ClickRecommendMore, while OnSearchClick carries no data.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.runtime.Stable
import com.jalvirix.rumian.feature.home.HomeRecommendItemUi
import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi
import com.jalvirix.rumian.feature.home.SleepLaunchMode

/**
 * Sleep 助眠助手用户意图。
 */
sealed interface SleepAssistantUiEvent {
    @Stable
    data class OnEnter(val mode: SleepLaunchMode) : SleepAssistantUiEvent

    @Stable
    data class SelectCategory(val categoryId: Int) : SleepAssistantUiEvent

    @Stable
    data object OnSearchClick : SleepAssistantUiEvent

    @Stable
    data class ClickListItem(val item: PlayableContentListItemUi) : SleepAssistantUiEvent

    @Stable
    data class ClickRecommendItem(val item: HomeRecommendItemUi) : SleepAssistantUiEvent

    data class ClickRecommendMore(val section: HomeRecommendSectionUi) : SleepAssistantUiEvent
}
