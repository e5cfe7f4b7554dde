/*
 * Renders one page of a category pager by looking up the page's category, its items and its load
 * flags in DiscoverModuleState. It then shows a loading state, nothing, or a grid. White-noise
 * modules get WhiteNoiseGrid and all others get IOSGrid.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

/**
 * Page content of the module's category pager: a loading state until the category is loaded, then
 * the white-noise grid or the card grid for the category's items.
 */
internal class ModulePagerPage(
    private val categories: List<DiscoverCategory>,
    private val state: DiscoverModuleState,
    private val module: DiscoverModule,
    private val playingWhiteNoiseIds: Set<Long>,
    private val pausedWhiteNoiseIds: Set<Long>,
    private val loadingWhiteNoiseIds: Set<Long>,
    private val onClickItem: (DiscoverCard) -> Unit,
    private val palette: DiscoverPalette,
    private val showVipLock: Boolean,
    private val loadingMixIds: Set<Long>,
) {
    @Composable
    fun invoke(scope: PagerScope, pageIndex: Int) {
        // Throws if pageIndex is outside categories.
        val category = categories[pageIndex]
        val categoryId = category.id
        // A category absent from the map counts as having no items.
        val items = (state.itemsByCategoryId[categoryId] ?: emptyList())
        val isLoaded = categoryId in state.loadedCategoryIds
        val isCategoryLoading = categoryId in state.loadingCategoryIds

        // && binds before ||, so the loading state shows when the category was never loaded, or
        // when it is reloading with no items yet. A reloading category that already has items
        // keeps showing them.
        if (!isLoaded || isCategoryLoading && items.isEmpty()) {
            DiscoverLoadingState(module)
        } else if (items.isEmpty()) {
            // An empty category shows nothing.
        } else {
            if (module == DiscoverModule.WhiteNoise) {
                // The grid reports a card id, which is mapped back to its card here; an id
                // matching no item is ignored.
                WhiteNoiseGrid(
                    items = items,
                    playingWhiteNoiseIds = playingWhiteNoiseIds,
                    pausedWhiteNoiseIds = pausedWhiteNoiseIds,
                    loadingWhiteNoiseIds = loadingWhiteNoiseIds,
                    onClickItem = { id ->
                        items.find { it.id == id }?.let { onClickItem(it) }
                    },
                )
            } else {
                IOSGrid(
                    module = module,
                    items = items,
                    palette = palette,
                    showVipLock = showVipLock,
                    loadingMixIds = loadingMixIds,
                    onClickItem = onClickItem,
                )
            }
        }
    }
}
