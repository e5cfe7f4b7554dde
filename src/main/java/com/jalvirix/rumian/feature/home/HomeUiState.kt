/*
 * Holds the whole home screen state as one immutable value whose defaults form the first frame,
 * covering recommend loading, error and cache flags, mix ids being launched, and sleep assistant
 * selections keyed by launch mode.
 */
package com.jalvirix.rumian.feature.home

data class HomeUiState(
    val title: String = "首页",
    val selectedMini: MiniItem = MiniItem.Sleep,
    val isVip: Boolean = false,

    val isLoadingRecommend: Boolean = false,
    val recommendError: String? = null,
    val recommendRequestNo: String? = null,
    val recommendTimeBucket: String? = null,
    val recommendSections: List<HomeRecommendSectionUi> = emptyList(),
    val hasLoadedHomeRecommend: Boolean = false,
    val isUsingCachedRecommend: Boolean = false,

    val launchingMixIds: Set<Long> = emptySet(),

    val sleepAssistantSelectionByMode: Map<SleepLaunchMode, SleepAssistantSelectionUi> = emptyMap(),
    val isLoadingSleepAssistantSelection: Boolean = false,
    val sleepAssistantSelectionError: String? = null
) {
    /**
     * Returns null when no selection is stored for that mode, as with the default empty map before
     * any load.
     */
    fun selectionOf(mode: SleepLaunchMode): SleepAssistantSelectionUi? =
        sleepAssistantSelectionByMode[mode]
}
