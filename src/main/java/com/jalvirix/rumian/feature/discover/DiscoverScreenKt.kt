package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

// The module page: an optional category selector above a horizontal pager with one page per
// category, plus a random-combination button for the white-noise module.
@Composable
private fun ModulePage(
    module: DiscoverModule,
    state: DiscoverModuleState,
    palette: DiscoverPalette,
    selectedIds: Set<Long> = emptySet(),
    loadingIds: Set<Long> = emptySet(),
    expanded: Boolean = false,
    hiddenIds: Set<Long> = emptySet(),
    favoriteIds: Set<Long> = emptySet(),
    loading: Boolean = false,
    onRandomCombine: () -> Unit = {},
    showCategories: Boolean = true,
    onCategoryClick: (Int) -> Unit,
    onCardClick: (DiscoverCard) -> Unit
) {
    val categories = state.categories
    // With no categories there is nothing to page through, so nothing is drawn.
    if (categories.isEmpty()) return

    // indexOfFirst gives -1 when the selected id is not among the categories, so the pager falls
    // back to the first page.
    val selectedIndex = categories.indexOfFirst { it.id == state.selectedCategoryId }.coerceAtLeast(0)
    // A page change is reported only when it lands on a category other than the selected one, so a
    // page that already matches the selection is not reported again. getOrNull drops an index past
    // the end of the list.
    val pagerState = rememberDiscoverPagerState(
        pageCount = categories.size,
        selectedIndex = selectedIndex,
        onPageChange = { index ->
            val category = categories.getOrNull(index) ?: return@rememberDiscoverPagerState
            if (category.id != state.selectedCategoryId) onCategoryClick(category.id)
        }
    )

    Column(modifier = Modifier.fillMaxSize()) {
        if (showCategories) {
            // Tapping the category that is already selected is ignored.
            CategorySelector(
                categories = categories,
                pagerState = pagerState,
                palette = palette,
                onCategoryClick = { id ->
                    if (id != state.selectedCategoryId) onCategoryClick(id)
                }
            )
        }
        val nestedScrollConnection = PagerDefaults.pageNestedScrollConnection(
            state = pagerState,
            orientation = Orientation.Horizontal
        )
        // A fling moves the pager by at most one page, however fast it is.
        val flingBehavior = PagerDefaults.flingBehavior(
            state = pagerState,
            pagerSnapDistance = PagerSnapDistance.atMost(1)
        )
        Box(modifier = Modifier.fillMaxSize()) {
            // Pages are keyed by category id, so a page's state stays with its category when the
            // list changes.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(nestedScrollConnection),
                flingBehavior = flingBehavior,
                key = { index -> categories[index].id }
            ) { page ->
                ModulePageContent(
                    page = page,
                    categories = categories,
                    state = state,
                    module = module,
                    selectedIds = selectedIds,
                    loadingIds = loadingIds,
                    isFullScreen = expanded,
                    hiddenIds = hiddenIds,
                    favoriteIds = favoriteIds,
                    palette = palette,
                    onCardClick = onCardClick
                )
            }
            if (module == DiscoverModule.WhiteNoise) {
                // The button is only enabled while nothing is loading and hiddenIds is empty.
                RandomCombinationFab(
                    loading = loading,
                    enabled = !loading && hiddenIds.isEmpty(),
                    onClick = onRandomCombine,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 16.dp)
                )
            }
        }
    }
}
