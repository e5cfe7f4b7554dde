/*
 * Holds one immutable snapshot of the sleep assistant screen, covering launch mode, category tabs,
 * VIP flag, content lists, loading and error status, selections and current playback.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import com.jalvirix.rumian.feature.discover.DiscoverCategory
import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi
import com.jalvirix.rumian.feature.home.SleepAssistantSelectionUi
import com.jalvirix.rumian.feature.home.SleepLaunchMode

/**
 * Every field has a default, so SleepAssistantUiState() starts with empty lists, no error,
 * selectedCategoryId 1 and the preset categories; all fields are val, so updates build a new
 * instance, typically with copy.
 */
data class SleepAssistantUiState(
    val mode: SleepLaunchMode = SleepLaunchMode.Sleep,
    val categories: List<DiscoverCategory> = SleepAssistantDefaults.categories,
    val selectedCategoryId: Int = 1,
    val isVip: Boolean = false,
    val recommendSections: List<HomeRecommendSectionUi> = emptyList(),
    val recentItems: List<PlayableContentListItemUi> = emptyList(),
    val favoriteItems: List<PlayableContentListItemUi> = emptyList(),
    val isLoading: Boolean = false,
    val hasListReady: Boolean = false,
    val errorMessage: String? = null,
    val selectionMap: Map<String, SleepAssistantSelectionUi> = emptyMap(),
    val currentPlayingTargetType: Int? = null,
    val currentPlayingTargetId: Long? = null,
    val currentPlayingContentType: Int? = null,
    val isAnyPlaying: Boolean = false
)
