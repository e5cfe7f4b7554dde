/*
 * Closed set of inputs for the discover feature: entering, choosing tabs, modules or categories,
 * asking for a random combination, or tapping an item, each carrying only the values its handler
 * needs.
 */
package com.jalvirix.rumian.feature.discover

sealed interface DiscoverUiEvent {
    data object OnEnter : DiscoverUiEvent
    data class SelectPrimaryTab(val tab: DiscoverPrimaryTab) : DiscoverUiEvent
    data class SelectSoundTab(val tab: DiscoverSoundTab) : DiscoverUiEvent
    data class SelectModule(val module: DiscoverModule) : DiscoverUiEvent
    /**
     * A category id always arrives paired with its module.
     */
    data class SelectCategory(val module: DiscoverModule, val categoryId: Int) : DiscoverUiEvent
    data object ClickRandomCombination : DiscoverUiEvent
    /**
     * routeKey defaults to null, so callers may omit it.
     */
    data class ClickItem(
        val module: DiscoverModule,
        val itemId: Long,
        val routeKey: String? = null
    ) : DiscoverUiEvent
}
