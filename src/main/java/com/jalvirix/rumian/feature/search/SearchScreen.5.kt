package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.jalvirix.rumian.core.ui.theme.SleepRadii
import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.core.ui.theme.localSleepSpacing
import kotlin.math.abs
import kotlin.math.roundToInt

@Suppress("LongParameterList")
private fun SubcomposeMeasureScope.searchTabsMeasure(
    constraints: Constraints,
    density: Density,
    tabs: List<SearchTab>,
    pagerState: PagerState,
    pagePosition: Float,
    unselectedColor: Color,
    selectedColor: Color,
    indicatorColor: Color,
    spacing: SleepSpacing,
    indicatorRadii: SleepRadii,
    onTabSelected: (SearchTab) -> Unit,
): MeasureResult {
    // Labels are measured at their natural size rather than being stretched to the parent's
    // minimum.
    val tabConstraints = constraints.copy(minWidth = 0, minHeight = 0)
    val itemSpacingPx = with(density) { SearchTabSpecs.itemSpacing.toPx() }.roundToInt()
    val indicatorBaseWidthPx = with(density) { SearchTabSpecs.indicatorBaseWidth.toPx() }
    val indicatorStretchPx = with(density) { SearchTabSpecs.indicatorStretch.toPx() }
    val indicatorHeightPx = with(density) { SearchTabSpecs.indicatorHeight.toPx() }.roundToInt()
    val indicatorTopGapPx = with(density) { SearchTabSpecs.indicatorTopGap.toPx() }.roundToInt()
    // Each tab label is composed in its own slot so it can be measured separately.
    val tabPlaceables = tabs.mapIndexed { index, tab ->
        val selectedFraction = searchTabProgress(pagePosition, index).square()
        val labelColor = searchLerpColor(unselectedColor, selectedColor, selectedFraction)
        val fontSize = lerp(
            start = SearchTabSpecs.unselectedFontSize.value,
            stop = SearchTabSpecs.selectedFontSize.value,
            fraction = selectedFraction
        ).sp
        val fontWeight = FontWeight(550)
        // Slot keys follow the tab index, so each label keeps its own slot across recompositions.
        subcompose("tab_$index") {
            searchTabLabel(
                tab = tab,
                labelColor = labelColor,
                fontSize = fontSize,
                fontWeight = fontWeight,
                spacing = spacing,
                onTabSelected = onTabSelected
            )
        }.first().measure(tabConstraints)
    }

    val offsets = IntArray(tabPlaceables.size)
    var labelsHeight = 0
    var x = 0
    tabPlaceables.forEachIndexed { index, placeable ->
        offsets[index] = x
        // Spacing is also added after the last tab, but that trailing gap is never placed.
        x += placeable.width + itemSpacingPx
        labelsHeight = maxOf(labelsHeight, placeable.height)
    }

    // Keeps the clamp range valid when there are no tabs, so every index lands on 0.
    val lastIndex = (tabs.lastIndex).coerceAtLeast(0)
    val leftIndex = pagePosition.toInt().coerceIn(0, lastIndex)
    val rightIndex = (leftIndex + 1).coerceAtMost(lastIndex)
    // Whole-page part of the position picks the left tab and the remainder blends toward the next
    // one, e.g. 1.25 gives left 1, right 2 and fraction 0.25. At the last tab both indices match,
    // so the indicator stays put.
    val localFraction = (pagePosition - leftIndex).coerceIn(0f, 1f)
    val leftCenter = tabPlaceables.getOrNull(leftIndex)?.let {
        offsets[leftIndex] + it.width / 2f
    } ?: 0f
    val rightCenter = tabPlaceables.getOrNull(rightIndex)?.let {
        offsets[rightIndex] + it.width / 2f
    } ?: leftCenter
    val activeCenter = lerp(leftCenter, rightCenter, localFraction)
    // Width returns to the base size when the pager is settled and stretches while a swipe is in
    // progress.
    val indicatorWidthPx = indicatorBaseWidthPx + indicatorStretchPx *
        abs(pagerState.currentPageOffsetFraction).coerceIn(0f, 1f)
    val indicatorLeft = (activeCenter - indicatorWidthPx / 2f).roundToInt()
    val indicatorWidth = indicatorWidthPx.roundToInt()

    val indicatorPlaceable = subcompose("indicator") {
        searchTabIndicator(
            indicatorColor = indicatorColor,
            indicatorRadii = indicatorRadii
        )
    }.first().measure(
        constraints.copy(
            minWidth = indicatorWidth,
            maxWidth = indicatorWidth,
            minHeight = indicatorHeightPx,
            maxHeight = indicatorHeightPx
        )
    )

    val contentHeight = labelsHeight + indicatorTopGapPx + indicatorHeightPx
    // Always takes the full available width, whatever the tabs measure.
    return layout(constraints.maxWidth, contentHeight) {
        tabPlaceables.forEachIndexed { index, placeable ->
            placeable.placeRelative(
                x = offsets[index],
                y = (labelsHeight - placeable.height) / 2
            )
        }
        indicatorPlaceable.placeRelative(
            x = indicatorLeft,
            y = labelsHeight + indicatorTopGapPx
        )
    }
}

/**
 * Gives 1 on the exact page and falls linearly to 0 at one page or more away, e.g. position 1.25
 * for index 1 gives 0.75.
 */
private fun searchTabProgress(pagePosition: Float, index: Int): Float {
    val page = pagePosition
    val distance = abs(page - index)
    return 1f - distance.coerceIn(0f, 1f)
}

private fun Float.square(): Float = this * this

private fun searchLerpColor(start: Color, end: Color, fraction: Float): Color {
    val amount = fraction.coerceIn(0f, 1f)
    return Color(
        red = lerp(start.red, end.red, amount),
        green = lerp(start.green, end.green, amount),
        blue = lerp(start.blue, end.blue, amount),
        alpha = lerp(start.alpha, end.alpha, amount)
    )
}

@Composable
private fun SearchTabPageContent(
    tab: SearchTab,
    state: SearchTabPageState,
    selectionMode: Boolean,
    selectedIds: Set<Long>,
    expandedIds: Set<Long>,
    favoriteIds: Set<Long>,
    onLoadMore: () -> Unit,
    onItemClick: (SearchResultUi) -> Unit
) {
    when {
        // The spinner shows only while the first page loads. Once items exist the list stays
        // visible during further loads, and an idle empty state renders nothing.
        state.loading && state.items.isEmpty() -> SearchLoading()
        state.items.isNotEmpty() -> SearchResultList(
            tab = tab,
            items = state.items,
            hasMore = state.hasMore,
            loadingMore = state.loadingMore,
            selectionMode = selectionMode,
            selectedIds = selectedIds,
            expandedIds = expandedIds,
            favoriteIds = favoriteIds,
            onLoadMore = onLoadMore,
            onItemClick = onItemClick
        )
    }
}

@Composable
private fun SearchResultList(
    tab: SearchTab,
    items: List<SearchResultUi>,
    hasMore: Boolean,
    loadingMore: Boolean,
    selectionMode: Boolean,
    selectedIds: Set<Long>,
    expandedIds: Set<Long>,
    favoriteIds: Set<Long>,
    onLoadMore: () -> Unit,
    onItemClick: (SearchResultUi) -> Unit
) {
    val spacing = localSleepSpacing.current
    val listPadding = PaddingValues(
        top = spacing.sm,
        bottom = spacing.xxxl,
        start = spacing.xxl,
        end = spacing.pageHorizontal
    )

    // Keyed on every input, so the LazyColumn gets the same content lambda instance until one of
    // them changes.
    val listContent = remember<LazyListScope.() -> Unit>(
        items, hasMore, loadingMore, selectionMode, selectedIds, expandedIds, favoriteIds, onLoadMore, onItemClick
    ) {
        {
            searchResultListContent(items, hasMore, loadingMore, onLoadMore, selectionMode, selectedIds, expandedIds, favoriteIds, onItemClick, this)
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = listPadding,
        verticalArrangement = Arrangement.spacedBy(spacing.xxxl),
        content = listContent
    )
}
