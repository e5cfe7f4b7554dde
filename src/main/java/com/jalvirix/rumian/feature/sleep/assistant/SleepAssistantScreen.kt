/*
 * Renders a sleep assistant screen with a starry night backdrop, a top bar, a row of category tabs
 * and a horizontal pager with one page per category. Id 1 shows recommended topic sections, and
 * ids 2 and 3 show the recent and favourite playable lists. The pager and the selected category in
 * SleepAssistantUiState stay in step both ways: a page change sends SelectCategory through
 * onEvent, and a new selected id animates the pager to its page. The tab row reads the pager's
 * fractional position to slide a pill and fade tab text. Empty and error states for the visible
 * category are resolved by pageStateUi and drawn as an overlay, while each page draws its own
 * loading skeleton.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.PlayableListSkeleton
import com.jalvirix.rumian.core.ui.components.SleepPlayableListItemDefaults
import com.jalvirix.rumian.core.ui.components.RecommendSkeleton
import com.jalvirix.rumian.core.ui.components.SleepPlayableListItem
import com.jalvirix.rumian.core.ui.components.SleepPlayableListItemColors
import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.feature.home.components.RecommendTopicSection
import com.jalvirix.rumian.core.ui.components.SleepSoundChipData
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.feature.discover.DiscoverCategory
import com.jalvirix.rumian.feature.home.HomeRecommendItemUi
import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi
import com.jalvirix.rumian.feature.sleep.SleepImmersiveColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * File-private colour aliases, all taken from SleepImmersiveColors, so the screen's palette is
 * chosen in one place.
 */
private val AssistantNightBlack = SleepImmersiveColors.AssistantBackground

private val AssistantTextStrong = SleepImmersiveColors.TextStrong
private val AssistantTextWeak = SleepImmersiveColors.TextWeak
private val AssistantTextHint = SleepImmersiveColors.TextHint
private val AssistantSurface = SleepImmersiveColors.Surface
private val AssistantAccent = SleepImmersiveColors.Accent

/**
 * Stateless screen. All data comes in through state, and every user action goes out through
 * onEvent, except back, which calls onBackClick directly.
 */
@Composable
fun SleepAssistantScreen(
    state: SleepAssistantUiState,
    onBackClick: () -> Unit,
    onEvent: (SleepAssistantUiEvent) -> Unit
) {
    // Keeps the system bars on the same night background as the screen.
    RememberSystemBarStyle(
        state = SystemBarState.default(background = AssistantNightBlack)
    )

    // Scope for the tab-click animations, because click handlers are not composable and cannot
    // call suspend functions directly.
    val scope = rememberCoroutineScope()
    // When the state has no categories yet, three built-in tabs with ids 1, 2 and 3 are used.
    // These match the ids the pager's when branch and pageStateUi switch on.
    val categories = state.categories.ifEmpty {
        listOf(
            DiscoverCategory(1, "推荐"),
            DiscoverCategory(2, "最近"),
            DiscoverCategory(3, "喜欢")
        )
    }
    // indexOfFirst returns -1 when the selected id is not in the list. Coercing it to 0 falls back
    // to the first page instead of an invalid index.
    val selectedPage = categories.indexOfFirst { it.id == state.selectedCategoryId }
        .coerceAtLeast(0)

    // The page count is read lazily through the lambda, so a new categories list changes the count
    // without recreating the pager state.
    val pagerState = rememberPagerState(
        initialPage = selectedPage,
        pageCount = { categories.size }
    )

    // The collector below runs for a long time. It reads the latest selected id through this
    // holder instead of restarting every time the selection changes.
    val latestSelectedCategoryId by rememberUpdatedState(state.selectedCategoryId)
    // Restarts only when the category list or the pager state changes. It then emits at most one
    // SelectCategory per distinct settled page.
    LaunchedEffect(categories, pagerState) {
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page ->
                val targetCategoryId = categories.getOrNull(page)?.id ?: return@collect
                // Skips the echo case. When the pager moved because the state already selected
                // this category, through the effect below, no event is sent back.
                if (targetCategoryId != latestSelectedCategoryId) {
                    onEvent(SleepAssistantUiEvent.SelectCategory(targetCategoryId))
                }
            }
    }

    // State-to-pager direction. When the selected page changes from outside, the pager animates
    // there over 520 ms. This is skipped while a drag or fling is in progress, so it does not
    // fight the user's gesture.
    LaunchedEffect(selectedPage) {
        if (pagerState.currentPage != selectedPage && !pagerState.isScrollInProgress) {
            pagerState.animateScrollToPage(
                page = selectedPage,
                animationSpec = tween(
                    durationMillis = 520,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }

    // The overlay follows the page the pager is actually on, which switches once a swipe passes
    // halfway. The state's id is used only when that page index has no category.
    val activeCategoryId = categories.getOrNull(pagerState.currentPage)?.id
        ?: state.selectedCategoryId
    // Null means no overlay. Otherwise it is the empty or error card for the active category.
    val pageStateUi = pageStateUi(state, activeCategoryId)

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first so it fills the whole box, including the areas under the system bars, behind
        // the inset-padded column.
        AssistantNightBackground(modifier = Modifier.fillMaxSize())

        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AssistantTopBar(
                title = "睡眠助手",
                onBackClick = onBackClick,
                onSearchClick = {
                    onEvent(SleepAssistantUiEvent.OnSearchClick)
                }
            )

            // Tab clicks only move the pager. The resulting page change then reaches onEvent
            // through the currentPage collector above.
            AssistantCategoryTabs(
                tabs = categories.map { it.name },
                pagerState = pagerState,
                onTabClick = { page ->
                    if (page != pagerState.currentPage) {
                        scope.launch {
                            pagerState.animateScrollToPage(page)
                        }
                    }
                }
            )

            // Limits a fling to at most one page from where it started, even on a fast swipe.
            val pagerFlingBehavior = PagerDefaults.flingBehavior(
                state = pagerState,
                pagerSnapDistance = PagerSnapDistance.atMost(1)
            )

            // Pages are keyed by category id, so a page's composition state stays with its
            // category if the list is reordered. One page on each side is composed ahead of time,
            // so swiping in shows it already built.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                flingBehavior = pagerFlingBehavior,
                key = { page -> categories[page].id },
                beyondViewportPageCount = 1
            ) { page ->
                when (categories[page].id) {
                    // Any category id other than 1, 2 or 3 renders an empty page.
                    1 -> {
                        RecommendPage(
                            sections = state.recommendSections,
                            loading = state.isLoading,
                            showVipHint = !state.isVip,
                            onMoreClick = { section ->
                                onEvent(SleepAssistantUiEvent.ClickRecommendMore(section))
                            },
                            onItemClick = { item ->
                                onEvent(SleepAssistantUiEvent.ClickRecommendItem(item))
                            }
                        )
                    }

                    2 -> {
                        SleepAssistantListPage(
                            items = state.recentItems,
                            loading = state.isLoading,
                            hasListReady = state.hasListReady,
                            currentPlayingTargetType = state.currentPlayingTargetType,
                            currentPlayingTargetId = state.currentPlayingTargetId,
                            currentPlayingContentType = state.currentPlayingContentType,
                            anyPlaying = state.isAnyPlaying,
                            onItemClick = { item ->
                                onEvent(SleepAssistantUiEvent.ClickListItem(item))
                            }
                        )
                    }

                    3 -> {
                        SleepAssistantListPage(
                            items = state.favoriteItems,
                            loading = state.isLoading,
                            hasListReady = state.hasListReady,
                            currentPlayingTargetType = state.currentPlayingTargetType,
                            currentPlayingTargetId = state.currentPlayingTargetId,
                            currentPlayingContentType = state.currentPlayingContentType,
                            anyPlaying = state.isAnyPlaying,
                            onItemClick = { item ->
                                onEvent(SleepAssistantUiEvent.ClickListItem(item))
                            }
                        )
                    }
                }
            }

        }

        // Placed after the column, so the empty or error card is drawn on top of the pager
        // content.
        pageStateUi?.let { uiState ->
            PageStateOverlay(
                state = uiState,
                titleColor = AssistantTextWeak,
                descColor = AssistantTextHint
            )
        }
    }
}

/**
 * Chooses the overlay for one category. It returns null while that page's own skeleton is showing
 * or while it has content. Otherwise it returns the error card when an error message exists, or a
 * category-specific empty card.
 */
private fun pageStateUi(
    state: SleepAssistantUiState,
    activeCategoryId: Int
): EmptyStateUi? {
    // Blank or whitespace-only messages count as no error.
    val errorUi = state.errorMessage
        ?.takeIf { it.isNotBlank() }
        ?.toAssistantErrorEmptyStateUi()

    return when (activeCategoryId) {
        1 -> when {
            // RecommendPage draws its skeleton in exactly this case, so no overlay is added on top
            // of it.
            state.isLoading && state.recommendSections.isEmpty() -> null
            // An error is shown only when there is nothing to display. With sections present, the
            // error is ignored and the content stays visible.
            state.recommendSections.isEmpty() && errorUi != null -> errorUi
            state.recommendSections.isEmpty() -> EmptyStateUi(
                iconRes = AppIcons.noData,
                title = "暂无专题推荐",
                desc = "暂时没有适合当前时间段的推荐内容"
            )
            else -> null
        }

        // Recent and favourite lists share the same rules and differ only in their list and texts.
        2 -> state.listPageStateUi(
            isEmpty = state.recentItems.isEmpty(),
            emptyTitle = "暂无播放历史",
            emptyDescription = "播放过的内容会出现在这里",
            errorUi = errorUi
        )

        3 -> state.listPageStateUi(
            isEmpty = state.favoriteItems.isEmpty(),
            emptyTitle = "暂无喜欢内容",
            emptyDescription = "你喜欢的内容会出现在这里",
            errorUi = errorUi
        )

        else -> null
    }
}

/**
 * Shared rule for the two list pages, applied in order: any items means no overlay; the first
 * load, not ready and still loading, means no overlay because the skeleton shows; otherwise the
 * error card wins over the empty card. For example, with hasListReady true, isLoading true and an
 * empty list, the empty or error card appears.
 */
private fun SleepAssistantUiState.listPageStateUi(
    isEmpty: Boolean,
    emptyTitle: String,
    emptyDescription: String,
    errorUi: EmptyStateUi?
): EmptyStateUi? {
    if (!isEmpty) return null
    // Same condition that SleepAssistantListPage uses to choose its skeleton, so the overlay and
    // skeleton never appear together.
    if (!hasListReady && isLoading) return null
    return errorUi ?: EmptyStateUi(
        iconRes = AppIcons.noData,
        title = emptyTitle,
        desc = emptyDescription
    )
}

@Composable
private fun AssistantTopBar(
    title: String,
    onBackClick: () -> Unit,
    onSearchClick: () -> Unit
) {
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current

    // The back and search boxes have the same touch-target size. The weighted middle box therefore
    // centres the title across the full row width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = spacing.md,
                vertical = spacing.xs
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(spacing.touchTarget)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onBackClick
                ),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                resId = AppIcons.back,
                contentDescription = "返回",
                tint = AssistantTextStrong,
                size = iconSizes.standard
            )
        }

        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = AssistantTextStrong,
                maxLines = 1
            )
        }

        Box(
            modifier = Modifier
                .size(spacing.touchTarget)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onSearchClick
                ),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                resId = AppIcons.search,
                contentDescription = "搜索",
                tint = AssistantTextStrong,
                size = iconSizes.standard
            )
        }
    }
}

@Composable
private fun AssistantCategoryTabs(
    tabs: List<String>,
    pagerState: PagerState,
    onTabClick: (Int) -> Unit
) {
    // Needed before the coerceIn calls below: with no tabs, lastIndex is -1, and coerceIn(0, -1)
    // throws because its minimum exceeds its maximum.
    if (tabs.isEmpty()) return

    val lazyListState = rememberLazyListState(
        initialFirstVisibleItemIndex = 0,
        initialFirstVisibleItemScrollOffset = 0
    )
    val density = LocalDensity.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current

    // Coerced because the pager can briefly report a page beyond the tab count while the
    // categories are changing.
    val currentIndex = pagerState.currentPage.coerceIn(0, tabs.lastIndex)
    val currentOffset = pagerState.currentPageOffsetFraction
    // A positive offset fraction means the pager is moving toward the next page, so the neighbour
    // is the next tab; otherwise it is the previous tab. For example, page 1 at offset 0.3 gives
    // neighbour 2 and progress 0.3. At either end, the neighbour is coerced back onto the current
    // tab.
    val neighborIndex = (currentIndex + if (currentOffset >= 0f) 1 else -1)
        .coerceIn(0, tabs.lastIndex)
    val progress = abs(currentOffset).coerceIn(0f, 1f)

    val pillHeight = spacing.compactTouchTarget
    val rowHeight = spacing.compactTouchTarget
    // Vertical offset that centres the pill inside the row. With both heights set to
    // compactTouchTarget it is 0, and it only matters if the two heights are made different.
    val pillTopPadding = with(density) { ((rowHeight - pillHeight) / 2).toPx() }.roundToInt()

    // Continuous pager position, for example 1.3 while a swipe is 30% of the way from page 1 to
    // page 2. Tab colours read this instead of the whole pager state, so they update smoothly.
    val currentPagePosition = remember {
        derivedStateOf { pagerState.currentPage + pagerState.currentPageOffsetFraction }
    }

    // Runs each time the settled tab changes. The short delay lets the row lay out first, and a
    // row the user is scrolling by hand is left alone.
    LaunchedEffect(currentIndex) {
        delay(30)
        if (!lazyListState.isScrollInProgress) {
            lazyListState.slowCenterToAssistantItem(
                index = currentIndex,
                durationMillis = 220
            )
        }
    }

    // Pill position and width, interpolated between the current tab and its neighbor while swiping.
    val pillPx by remember(lazyListState, currentIndex, progress, neighborIndex) {
        derivedStateOf {
            val layoutInfo = lazyListState.layoutInfo
            val viewportOffset = layoutInfo.viewportStartOffset

            val currentInfo = layoutInfo.visibleItemsInfo
                .firstOrNull { it.index == currentIndex } ?: return@derivedStateOf null

            val neighborInfo = layoutInfo.visibleItemsInfo
                .firstOrNull { it.index == neighborIndex }

            // The pill box and the LazyRow share the same top-start origin inside the padded Box.
            // Measuring from the viewport start therefore places the pill in that same coordinate
            // space.
            val currentLeft = currentInfo.offset - viewportOffset
            val currentWidth = currentInfo.size

            // When the neighbour is off screen, the pill stays on the current tab instead of being
            // interpolated toward an unknown position.
            if (neighborInfo == null) {
                AssistantPillPx(currentLeft, currentWidth)
            } else {
                val neighborLeft = neighborInfo.offset - viewportOffset
                val neighborWidth = neighborInfo.size

                AssistantPillPx(
                    x = lerp(currentLeft.toFloat(), neighborLeft.toFloat(), progress).roundToInt(),
                    w = lerp(currentWidth.toFloat(), neighborWidth.toFloat(), progress).roundToInt()
                )
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = spacing.pageHorizontal,
                top = spacing.lg,
                end = spacing.pageHorizontal,
                bottom = spacing.md
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn before the LazyRow, so the pill sits behind the tab text. A zero width is skipped.
        pillPx?.takeIf { it.w > 0 }?.let { p ->
            Box(
                modifier = Modifier
                    .offset { IntOffset(p.x, pillTopPadding) }
                    .width(with(density) { p.w.toDp() })
                    .height(pillHeight)
                    .then(
                        Modifier.background(
                            color = SleepImmersiveColors.OnNight,
                            shape = RoundedCornerShape(radii.pill)
                        )
                    )
            )
        }

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(rowHeight),
            state = lazyListState,
            horizontalArrangement = Arrangement.spacedBy(spacing.md)
        ) {
            // Prefixing the index keeps the keys unique even when two tabs share a title.
            itemsIndexed(
                items = tabs,
                key = { index, title -> "$index-$title" }
            ) { index, title ->
                val p by remember {
                    derivedStateOf { assistantTabProgress(currentPagePosition.value, index) }
                }

                AssistantCategoryTabText(
                    title = title,
                    progress = p,
                    onClick = { onTabClick(index) }
                )
            }
        }
    }
}

@Composable
private fun AssistantCategoryTabText(
    title: String,
    progress: Float,
    onClick: () -> Unit
) {
    val spacing = LocalSleepSpacing.current
    // At p = 1, on the current tab, the text takes the page background colour and is drawn over
    // the pill. At p = 0 it uses the weak text colour.
    val p = progress.coerceIn(0f, 1f)
    val color = assistantLerpColor(
        start = AssistantTextWeak,
        end = AssistantNightBlack,
        fraction = p
    )

    Box(
        modifier = Modifier
            .defaultMinSize(
                minHeight = spacing.compactTouchTarget
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = spacing.lg),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            color = color,
            maxLines = 1
        )
    }
}


/**
 * Highlight level of tab index at the current pager position: 1 when the pager is exactly on it,
 * falling linearly to 0 one page away. For example, at position 1.3, tab 1 gets 0.7, tab 2 gets
 * 0.3, and tab 0 gets 0 because its distance 1.3 is clamped to 1.
 */
private fun assistantTabProgress(currentPagePosition: Float, index: Int): Float {
    val distance = abs(currentPagePosition - index).coerceIn(0f, 1f)
    return 1f - distance
}

/**
 * Blends each channel and the alpha linearly, with t clamped to 0..1. The result is built with the
 * Color constructor's default sRGB colour space.
 */
private fun assistantLerpColor(start: Color, end: Color, fraction: Float): Color {
    val t = fraction.coerceIn(0f, 1f)
    return Color(
        red = lerp(start.red, end.red, t),
        green = lerp(start.green, end.green, t),
        blue = lerp(start.blue, end.blue, t),
        alpha = lerp(start.alpha, end.alpha, t)
    )
}

/**
 * Scrolls the tab row so the item at index ends up centred in the viewport, as far as the row's
 * scroll range allows at either end.
 */
private suspend fun LazyListState.slowCenterToAssistantItem(
    index: Int,
    durationMillis: Int = 220
) {
    val info = this.layoutInfo
    // A viewport end of 0 or less means the row has not been laid out yet, so there is nothing to
    // measure.
    if (info.viewportEndOffset <= 0) return

    // Bring the item into view first so its offset can be measured.
    val isInView = info.visibleItemsInfo.any { it.index == index }
    if (!isInView) {
        // This jump makes the item the first visible one. The roughly one-frame delay lets
        // layoutInfo reflect the new positions before the offset is measured.
        scrollToItem(index)
        delay(16)
    }

    // Null if the item is still not visible after the jump, in which case nothing is animated.
    val finalOffset = computeAssistantCenteringOffsetPx(this, index) ?: return

    // Offsets of 2 px or less are ignored to avoid tiny, visible nudges.
    if (abs(finalOffset) <= 2) return

    animateScrollBy(
        value = finalOffset.toFloat(),
        animationSpec = tween(
            durationMillis = durationMillis,
            easing = FastOutSlowInEasing
        )
    )
}

/**
 * Pixel distance from the viewport centre to the item's centre. A positive value means the item
 * lies right of centre and the row must scroll forward. For example, with a viewport from 0 to 400
 * the centre is 200; an item at offset 300 with size 80 has its centre at 340, so the result is
 * 140. Returns null when the item is not visible.
 */
private fun computeAssistantCenteringOffsetPx(listState: LazyListState, index: Int): Int? {
    val layoutInfo = listState.layoutInfo
    val info: LazyListItemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return null

    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2

    val itemCenter = info.offset + info.size / 2
    return itemCenter - viewportCenter
}

@Composable
private fun RecommendPage(
    sections: List<HomeRecommendSectionUi>,
    loading: Boolean,
    showVipHint: Boolean,
    onMoreClick: (HomeRecommendSectionUi) -> Unit,
    onItemClick: (HomeRecommendItemUi) -> Unit
) {
    val spacing = LocalSleepSpacing.current

    // Skeleton only for the first load. Once sections exist, a reload keeps showing them. The
    // skeleton uses the same padding and spacing as the real list.
    if (loading && sections.isEmpty()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                top = spacing.lg,
                bottom = spacing.xxxl
            ),
            verticalArrangement = Arrangement.spacedBy(spacing.xxxl)
        ) {
            item(key = "loading") {
                RecommendLoadingItem(spacing = spacing)
            }
        }

        return
    }

    // When loading is done and there are no sections, this list is empty, and the overlay from
    // pageStateUi supplies the empty or error card.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            top = spacing.lg,
            bottom = spacing.xxxl
        ),
        verticalArrangement = Arrangement.spacedBy(spacing.xxxl)
    ) {
        // Sections are keyed by sectionCode. Lazy lists require unique keys, so two sections with
        // the same code would fail at runtime.
        items(
            count = sections.size,
            key = { index -> sections[index].sectionCode }
        ) { index ->
            RecommendSection(
                sections = sections,
                index = index,
                showVipHint = showVipHint,
                onMoreClick = onMoreClick,
                onItemClick = onItemClick
            )
        }
    }
}

@Composable
private fun SleepAssistantListPage(
    items: List<PlayableContentListItemUi>,
    loading: Boolean,
    hasListReady: Boolean,
    currentPlayingTargetType: Int?,
    currentPlayingTargetId: Long?,
    currentPlayingContentType: Int?,
    anyPlaying: Boolean,
    onItemClick: (PlayableContentListItemUi) -> Unit
) {
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current
    // Built on every recomposition from the fixed assistant palette and shared by all rows.
    val itemColors = SleepPlayableListItemDefaults.colors(
        index = AssistantTextHint,
        title = AssistantTextStrong,
        subtitle = AssistantTextWeak,
        active = AssistantAccent,
        chipContainer = AssistantSurface,
        chipContent = AssistantTextWeak,
        indicator = AssistantAccent
    )

    // Mirrors the first-load check in listPageStateUi. After the list has been ready once, reloads
    // keep the current rows visible instead of showing the skeleton again.
    if (!hasListReady && loading) {
        PlayableListSkeleton(
            modifier = Modifier.fillMaxSize(),
            values = PaddingValues(
                start = spacing.pageHorizontal,
                top = spacing.sm,
                end = spacing.pageHorizontal,
                bottom = SleepAssistantUiSpecs.listBottomPadding
            ),
            count = 8,
            rowVerticalPadding = spacing.md,
            pillWidth = spacing.md,
            baseColor = AssistantSurface,
            highlightColor = SleepImmersiveColors.SurfaceStrong
        )
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = spacing.pageHorizontal,
                top = spacing.sm,
                end = spacing.pageHorizontal,
                bottom = SleepAssistantUiSpecs.listBottomPadding
            )
        ) {
            // stableKey has to be unique within the list, for the same lazy-list reason as the
            // section keys.
            itemsIndexed(
                items = items,
                key = { _, item -> item.stableKey }
            ) { index, item ->
                SleepAssistantListItem(
                    index = index + 1,
                    item = item,
                    currentPlayingTargetType = currentPlayingTargetType,
                    currentPlayingTargetId = currentPlayingTargetId,
                    currentPlayingContentType = currentPlayingContentType,
                    isPlaying = anyPlaying,
                    colors = itemColors,
                    onClick = onItemClick
                )
            }
        }
    }
}

// A fixed placeholder of two sections with three items each, in the page's horizontal padding
// and the assistant surface colours, so its shape never depends on loaded data.
@Composable
private fun RecommendLoadingItem(spacing: SleepSpacing) {
    RecommendSkeleton(
        modifier = Modifier.fillMaxWidth(),
        groups = 2,
        itemsPerGroup = 3,
        sidePadding = spacing.pageHorizontal,
        withSubtitle = false,
        baseColor = AssistantSurface,
        highlightColor = SleepImmersiveColors.SurfaceStrong,
    )
}

// One topic section of the recommend page; "more" reports the section of this row.
@Composable
private fun RecommendSection(
    sections: List<HomeRecommendSectionUi>,
    index: Int,
    showVipHint: Boolean,
    onMoreClick: (HomeRecommendSectionUi) -> Unit,
    onItemClick: (HomeRecommendItemUi) -> Unit
) {
    val section = sections[index]
    RecommendTopicSection(
        section = section,
        currentUserCannotPlayVip = showVipHint,
        titleColor = AssistantTextStrong,
        subtitleColor = AssistantTextWeak,
        cardSurfaceColor = AssistantSurface,
        onMoreClick = { onMoreClick(section) },
        onItemClick = onItemClick,
    )
}

// A numbered row of the recent or favourite list; the row of the current target is highlighted,
// and shows the playing bars while anything plays.
@Composable
private fun SleepAssistantListItem(
    index: Int,
    item: PlayableContentListItemUi,
    currentPlayingTargetType: Int?,
    currentPlayingTargetId: Long?,
    currentPlayingContentType: Int?,
    isPlaying: Boolean,
    colors: SleepPlayableListItemColors,
    onClick: (PlayableContentListItemUi) -> Unit
) {
    // Marks the row whose target matches what is currently selected for playback, whether it is
    // playing or paused.
    val currentRow = item.isCurrentPlaying(
        currentPlayingTargetType = currentPlayingTargetType,
        currentPlayingTargetId = currentPlayingTargetId,
        currentPlayingContentType = currentPlayingContentType,
    )
    SleepPlayableListItem(
        index = index,
        title = item.title,
        subtitle = item.subtitle,
        soundChips = item.toSleepSoundChips(),
        isActive = currentRow,
        isLoading = false,
        isPlaying = currentRow && isPlaying,
        onClick = { onClick(item) },
        colors = colors,
    )
}

/**
 * Adds up to three chips in slot order and skips any slot whose name is null or blank. For
 * example, slots named rain, null and wind give two chips.
 */
private fun PlayableContentListItemUi.toSleepSoundChips(): List<SleepSoundChipData> {
    return buildList {
        if (!sound1Name.isNullOrBlank()) {
            add(SleepSoundChipData(iconCode = sound1IconCode, name = sound1Name))
        }
        if (!sound2Name.isNullOrBlank()) {
            add(SleepSoundChipData(iconCode = sound2IconCode, name = sound2Name))
        }
        if (!sound3Name.isNullOrBlank()) {
            add(SleepSoundChipData(iconCode = sound3IconCode, name = sound3Name))
        }
    }
}

private fun PlayableContentListItemUi.isCurrentPlaying(
    currentPlayingTargetType: Int?,
    currentPlayingTargetId: Long?,
    currentPlayingContentType: Int?
): Boolean {
    // Any missing current type, current id or item target id means the row is never treated as
    // current.
    val currentType = currentPlayingTargetType ?: return false
    val currentTargetId = currentPlayingTargetId ?: return false
    val itemTargetId = targetId ?: return false

    if (targetType != currentType) return false
    if (itemTargetId != currentTargetId) return false

    // Target type 4 also has to match on content type.
    return if (targetType == 4) {
        contentType == currentPlayingContentType
    } else {
        true
    }
}

/**
 * Maps a raw error message to one of two cards by substring match after trimming. Text containing
 * any of the listed keywords, or the codes 500, 502 or 503, gives the server maintenance card;
 * anything else gives the network error card.
 */
private fun String.toAssistantErrorEmptyStateUi(): EmptyStateUi {
    val trimmed = trim()
    return when {
        trimmed.contains("服务器") ||
            trimmed.contains("服务") ||
            trimmed.contains("维护") ||
            trimmed.contains("500") ||
            trimmed.contains("502") ||
            trimmed.contains("503") -> EmptyStateUi(
            iconRes = AppIcons.serverMaintenance,
            title = "服务器维护中",
            desc = "当前服务暂不可用，请稍后再试"
        )

        else -> EmptyStateUi(
            iconRes = AppIcons.networkError,
            title = "网络异常",
            desc = "当前网络不可用，请检查网络后重试"
        )
    }
}

/**
 * Fills the whole area with the night colour and draws a sky gradient, a faint bloom and scattered
 * stars, limited to the top skyHeight band.
 */
@Composable
private fun AssistantNightBackground(
    modifier: Modifier = Modifier,
    skyHeight: Dp = 190.dp
) {
    Box(
        modifier = modifier.drawWithCache {
            val drawableWidth = size.width
            // The sky band is skyHeight tall, or the full height when the area is shorter.
            val drawableHeight = min(size.height, skyHeight.toPx())

            val smallStarRadius = 0.55.dp.toPx()
            val mediumStarRadius = 0.85.dp.toPx()
            val largeStarRadius = 1.15.dp.toPx()
            // About one star per 36,000 px² of sky, clamped to 14..32. For example, 1080 px by 570
            // px gives 615,600 / 36,000 = 17.1, so 17 stars.
            val starCount = ((drawableWidth * drawableHeight) / 36000f).toInt().coerceIn(14, 32)
            // Fixed seed keeps the star layout identical across redraws.
            val random = Random(20260511)
            // Zero or negative size means no stars, so the coordinate ranges below are never
            // empty.
            val stars = if (drawableWidth <= 0f || drawableHeight <= 0f) {
                emptyList()
            } else {
                List(starCount) {
                    // Two independent draws per star: about 10% are large, and of the rest about
                    // 32% are medium. Every star consumes the same number of random values in the
                    // same order, so the layout depends only on the seed and the size.
                    val isLarge = random.nextFloat() < 0.1f
                    val isMedium = random.nextFloat() < 0.32f
                    val radius = when {
                        isLarge -> random.nextFloatIn(mediumStarRadius, largeStarRadius)
                        isMedium -> random.nextFloatIn(smallStarRadius * 0.75f, mediumStarRadius)
                        else -> random.nextFloatIn(smallStarRadius * 0.45f, smallStarRadius)
                    }
                    val alpha = when {
                        isLarge -> random.nextFloatIn(0.68f, 0.9f)
                        isMedium -> random.nextFloatIn(0.34f, 0.56f)
                        else -> random.nextFloatIn(0.18f, 0.36f)
                    }
                    CachedStar(
                        x = random.nextFloatIn(0f, drawableWidth),
                        y = random.nextFloatIn(0f, drawableHeight),
                        radius = radius,
                        color = SleepImmersiveColors.OnNight.copy(alpha = alpha)
                    )
                }
            }

            // Fades from the sky shade at the top to transparent at the bottom of the band,
            // blending into the flat night fill below.
            val skyGradient = Brush.verticalGradient(
                colors = listOf(
                    SleepImmersiveColors.SkyShade,
                    Color.Transparent
                ),
                startY = 0f,
                endY = drawableHeight
            )

            // A very faint glow centred at 52% of the width and 28% of the band height, reaching
            // 0.82 of the band height.
            val skyBloom = Brush.radialGradient(
                colors = listOf(
                    SleepImmersiveColors.OnNight.copy(alpha = 0.035f),
                    Color.Transparent
                ),
                center = Offset(drawableWidth * 0.52f, drawableHeight * 0.28f),
                radius = drawableHeight * 0.82f
            )

            onDrawBehind {
                // The base fill covers the full size, not just the band, so the area below the sky
                // stays solid.
                drawRect(color = AssistantNightBlack)
                // Skips all sky layers when the band has no height, matching the empty star list.
                if (drawableHeight > 0f) {
                    drawRect(
                        brush = skyGradient,
                        topLeft = Offset.Zero,
                        size = androidx.compose.ui.geometry.Size(
                            width = drawableWidth,
                            height = drawableHeight
                        )
                    )
                    drawRect(
                        brush = skyBloom,
                        topLeft = Offset.Zero,
                        size = androidx.compose.ui.geometry.Size(
                            width = drawableWidth,
                            height = drawableHeight
                        )
                    )
                    stars.forEach { star ->
                        drawCircle(
                            color = star.color,
                            radius = star.radius,
                            center = Offset(star.x, star.y)
                        )
                    }
                }
            }
        }
    )
}

/**
 * nextFloat returns a value in [0, 1), so the result lies in [start, end). For example, start 0.18
 * and end 0.36 with a draw of 0.5 give 0.27.
 */
private fun Random.nextFloatIn(start: Float, end: Float): Float {
    return start + nextFloat() * (end - start)
}
