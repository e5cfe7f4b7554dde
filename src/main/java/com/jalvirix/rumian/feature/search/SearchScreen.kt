/*
 * Renders the search page from a SearchUiState and sends user actions out as SearchUiEvent values
 * through onEvent; cancel instead calls onBack. SearchScreen keeps a HorizontalPager and
 * state.selectedTab in step in both directions. A change of selected tab in state animates the
 * pager, and a swipe that has settled sends SelectTab. The tab strip is laid out by hand in a
 * SubcomposeLayout that reads the pager's fractional position on each recomposition, blending
 * label colour and size and sliding a stretching underline indicator. Each result page feeds a
 * LazyColumn whose trailing row requests the next page when it is composed, and each row picks a
 * sound cover or an image cover by result kind.
 */
package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.jalvirix.rumian.core.ui.theme.SleepRadii
import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import kotlin.math.abs
import kotlin.math.roundToInt
import androidx.compose.foundation.lazy.items
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import androidx.compose.ui.text.style.TextAlign
import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import com.jalvirix.rumian.core.ui.theme.parseHexColorOrNull
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage

// The search screen: top bar, then either the history list or the tab pager,
// with an empty-state overlay on top when there is nothing to show.
@Composable
fun SearchScreen(
    state: SearchUiState,
    onEvent: (SearchUiEvent) -> Unit,
    onBack: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    // Keyed on surface0, so a new SystemBarState is built only when the theme surface colour
    // changes; otherwise RememberSystemBarStyle gets the same instance on every recomposition.
    val systemBarState =
        remember(tokens.surface0) {
            SystemBarState.default(tokens.surface0)
        }
    RememberSystemBarStyle(systemBarState)
    val focusManager = LocalFocusManager.current
    val tabs = state.tabs
    // indexOf returns -1 when selectedTab is not in tabs; coercing makes that page 0, so a missing
    // tab opens the first page rather than an invalid index.
    val selectedTabIndex = tabs.indexOf(state.selectedTab).coerceAtLeast(0)
    val coroutineScope = rememberCoroutineScope()
    // initialPage is used only when the pager state is first created, because it is remembered;
    // later selection changes reach the pager through the effect below.
    val pagerState = rememberPagerState(
        initialPage = selectedTabIndex,
        pageCount = { tabs.size }
    )

    // State-to-pager direction. The guard skips the animation when the pager is already on the
    // page or a scroll is running, so an external selection does not fight a drag or an animation
    // already started by selectTab.
    LaunchedEffect(selectedTabIndex) {
        if (pagerState.currentPage != selectedTabIndex && !pagerState.isScrollInProgress) {
            pagerState.animateScrollToPage(
                page = selectedTabIndex,
                animationSpec = tween(520, easing = FastOutSlowInEasing)
            )
        }
    }

    // Pager-to-state direction. takeUnless yields null while scrolling, so only a settled page is
    // reported, and snapshotFlow emits only on change. Swiping from page 0 to 2 emits null, then
    // 2, then sends SelectTab(tabs[2]). state.selectedTab is a key because the comparison reads
    // it, and restarting refreshes the captured value.
    LaunchedEffect(pagerState, tabs, state.selectedTab) {
        snapshotFlow { pagerState.currentPage.takeUnless { pagerState.isScrollInProgress } }
            .collect { page ->
                val tab = page?.let { tabs.getOrNull(it) } ?: return@collect
                if (tab != state.selectedTab) {
                    onEvent(SearchUiEvent.SelectTab(tab))
                }
            }
    }

    // Follows the pager rather than state, so mid-swipe the overlay reflects the visible page.
    // Falls back to state.selectedTab when the page index is outside tabs, for example with an
    // empty list.
    val activeTab = tabs.getOrNull(pagerState.currentPage) ?: state.selectedTab
    val activePageState = state.pageState(activeTab)
    // The first matching branch wins. A page that has items and also an errorMessage gets no
    // overlay, because both the error branch and the no-result branch need an empty list. A first
    // load in progress hides the overlay so the page spinner shows instead.
    val emptyState = when {
        state.showHistory && state.histories.isEmpty() -> EmptyStateUi(
            AppIcons.noData,
            "\u6682\u65e0\u641c\u7d22\u5386\u53f2",
            "\u641c\u7d22\u8fc7\u7684\u5185\u5bb9\u4f1a\u663e\u793a\u5728\u8fd9\u91cc"
        )

        state.showHistory || (activePageState.loading && activePageState.items.isEmpty()) -> null

        activePageState.errorMessage != null && activePageState.items.isEmpty() -> {
            EmptyStateUi(
                AppIcons.networkError,
                activePageState.errorMessage,
                "\u8bf7\u7a0d\u540e\u91cd\u8bd5"
            )
        }

        activePageState.initialized && activePageState.items.isEmpty() -> {
            searchEmptyState(state.resultTitle, activeTab)
        }

        else -> null
    }

    // The local function is passed as ::selectTab. It sends the event first, then animates only
    // when the tab is in the list and not already current. The effect above checks
    // isScrollInProgress before starting its own animation.
    fun selectTab(tab: SearchTab) {
        val targetPage = tabs.indexOf(tab)
        onEvent(SearchUiEvent.SelectTab(tab))
        if (targetPage >= 0 && targetPage != pagerState.currentPage) {
            coroutineScope.launch {
                pagerState.animateScrollToPage(
                    page = targetPage,
                    animationSpec = tween(520, easing = FastOutSlowInEasing)
                )
            }
        }
    }

    // The overlay is composed after the Column inside this Box, so it draws on top of the bar and
    // the pages.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(tokens.surface0)) {
        // Only the top safe-drawing inset is applied. imePadding lifts the content above the
        // keyboard when it is open.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(
                        WindowInsets.safeDrawing.only(
                            WindowInsetsSides.Top
                        )
                    )
                    .imePadding()
        ) {
            // Clearing reuses QueryChanged with an empty string rather than a separate event.
            // onSearch drops focus from the field before submitting.
            SearchTopBar(
                keyword = state.query,
                onKeywordChange = { onEvent(SearchUiEvent.QueryChanged(it)) },
                onClearKeyword = { onEvent(SearchUiEvent.QueryChanged("")) },
                onSearch = {
                    focusManager.clearFocus()
                    onEvent(SearchUiEvent.SubmitSearch)
                },
                onCancel = onBack
            )

            // With history shown but empty, nothing is composed here and the empty-history overlay
            // fills the space.
            if (state.showHistory) {
                if (state.histories.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 24.dp)
                    ) {
                        SearchHistorySection(
                            histories = state.histories,
                            onItemClick = { keyword ->
                                focusManager.clearFocus()
                                onEvent(SearchUiEvent.ClickHistory(keyword))
                            },
                            onClear = { onEvent(SearchUiEvent.ClearHistory) }
                        )
                    }
                }
            } else {
                // The strip and the pager share pagerState. Tab taps go through selectTab, and
                // swipes go through the snapshotFlow effect.
                SearchTabs(
                    tabs = tabs,
                    pagerState = pagerState,
                    onSelected = ::selectTab
                )

                // beyondViewportPageCount = 1 keeps one neighbouring page on each side composed.
                // PagerSnapDistance.atMost(1) limits a fling to one page.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = 1,
                    flingBehavior =
                        PagerDefaults.flingBehavior(
                            state = pagerState,
                            pagerSnapDistance = PagerSnapDistance.atMost(1)
                        )
                ) { page ->
                    val tab = tabs[page]
                    val tabState = state.pageState(tab)
                    // Computed per page from isVip. It is passed down as isPremiumLocked and later
                    // arrives in the list builder as currentUserCannotPlayVip.
                    val isPremiumLocked = !state.isVip
                    SearchTabPageContent(
                        tab = tab,
                        pageState = tabState,
                        isPremiumLocked = isPremiumLocked,
                        playingSoundIds = state.playingSoundIds,
                        pausedSoundIds = state.pausedSoundIds,
                        loadingSoundIds = state.loadingSoundIds,
                        onLoadMore = { onEvent(SearchUiEvent.LoadMore(tab)) },
                        onItemClick = { item -> onEvent(SearchUiEvent.ClickItem(item)) }
                    )
                }
            }
        }
        // onRetry is non-null only in the error case, so the no-result and empty-history overlays
        // get no retry action. Retry targets activeTab, the page actually on screen.
        emptyState?.let { emptyState ->
            PageStateOverlay(
                state = emptyState,
                onRetry = if (activePageState.errorMessage == null) {
                    null
                } else {
                    { onEvent(SearchUiEvent.Retry(activeTab)) }
                }
            )
        }
    }
}

// Search top bar: a rounded surface with a keyword field, a clear
// button that appears when text is present, and a cancel text action.
@Composable
private fun SearchTopBar(
    keyword: String,
    onKeywordChange: (String) -> Unit,
    onClearKeyword: () -> Unit,
    onSearch: () -> Unit,
    onCancel: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    val iconSizes = LocalSleepIconSizes.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = spacing.pageHorizontal,
                top = spacing.md,
                end = spacing.pageHorizontal,
                bottom = spacing.sm,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the field surface all the width left after the cancel text; its height
        // is the compact touch target.
        Surface(
            modifier = Modifier
                .weight(1f)
                .height(spacing.compactTouchTarget),
            shape = RoundedCornerShape(radii.md),
            color = MaterialTheme.colorScheme.surfaceVariant,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = spacing.md, vertical = 0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                AppIcon(
                    resId = AppIcons.search,
                    contentDescription = "搜索",
                    size = iconSizes.list,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f),
                )
                Spacer(Modifier.width(spacing.sm))
                // ImeAction.Search together with KeyboardActions(onSearch) makes the keyboard's
                // search key run onSearch. singleLine keeps the field to one line, and autocorrect
                // is off.
                BasicTextField(
                    value = keyword,
                    onValueChange = onKeywordChange,
                    modifier = Modifier.weight(1f),
                    textStyle = MaterialTheme.typography.titleSmall.copy(
                        color = tokens.textStrong,
                        fontWeight = FontWeight.Normal,
                    ),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Search,
                    ),
                    keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                    singleLine = true,
                    cursorBrush = SolidColor(tokens.primary),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            innerTextField()
                        }
                    },
                )
                // isNotBlank, not isNotEmpty, so a keyword of only spaces hides the clear button
                // even though the field holds text.
                if (keyword.isNotBlank()) {
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .background(
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.10f),
                                shape = CircleShape,
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { onClearKeyword() },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppIcon(
                            resId = AppIcons.close,
                            contentDescription = "清空",
                            size = iconSizes.small,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.72f),
                        )
                    }
                }
            }
        }
        Spacer(Modifier.width(spacing.md))
        // Cancel calls onCancel directly and sends no SearchUiEvent.
        Text(
            text = "取消",
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onCancel() },
            ),
            color = tokens.textStrong,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

// Search history: recent queries shown as chips, with a button that clears them.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SearchHistorySection(
    histories: List<String>,
    onItemClick: (String) -> Unit,
    onClear: () -> Unit,
) {
    val spacing = LocalSleepSpacing.current
    val sizes = LocalSleepIconSizes.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = spacing.pageHorizontal, vertical = spacing.xl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "搜索历史",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(modifier = Modifier.weight(1f))
            // The tap box uses the compact touch-target size, larger than the small icon inside
            // it, so the clear control is easier to hit.
            Box(
                modifier =
                    Modifier
                        .size(spacing.compactTouchTarget)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onClear() },
                        ),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    resId = AppIcons.close,
                    contentDescription = "清空搜索历史",
                    size = sizes.small,
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                )
            }
        }

        Spacer(modifier = Modifier.height(spacing.xl))

        // FlowRow wraps chips onto new lines, with the same md spacing between chips and between
        // lines.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing.md),
            verticalArrangement = Arrangement.spacedBy(spacing.md),
        ) {
            // Each chip captures its own history string, so duplicate entries render as separate
            // chips with the same click result.
            histories.forEach { history ->
                SearchHistoryChip(
                    history,
                    onClick = { onItemClick(history) },
                )
            }
        }
    }
}

@Composable
private fun SearchHistoryChip(
    title: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Titles longer than seven characters are cut to the first seven plus "..."; a ten-character
    // title shows seven characters and the dots, and a seven-character title is unchanged.
    val displayTitle = if (title.length > 7) "${title.take(7)}..." else title
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(radii.xs),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        // clickable comes before padding in the chain, so the padded area around the text is part
        // of the tap target.
        Text(
            text = displayTitle,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = FontWeight.Normal,
            ),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
            maxLines = 1,
            overflow = TextOverflow.Clip,
            // Clickable without a ripple indication.
            modifier = Modifier
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                )
                .padding(horizontal = spacing.lg, vertical = spacing.sm),
        )
    }
}

/**
 * Reads currentPage and currentPageOffsetFraction during composition, so the strip recomposes as
 * the pager moves and labels and indicator follow the finger.
 */
@Composable
private fun SearchTabs(
    tabs: List<SearchTab>,
    pagerState: PagerState,
    onSelected: (SearchTab) -> Unit,
) {
    val density = LocalDensity.current
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // Clamped to 0 so an empty tab list still gives a valid range for coerceIn below; a negative
    // upper bound would make coerceIn throw.
    val maxPagePosition = (tabs.size - 1).coerceAtLeast(0).toFloat()
    val activeColor = MaterialTheme.colorScheme.onSurface
    val highlightColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.28f)
    val indicatorColor = MaterialTheme.colorScheme.primary
    // Continuous page position: page 1 with offset 0.3 gives 1.3, and page 2 with offset -0.4
    // gives 1.6. The clamp keeps overscroll past either end from pushing the value outside the tab
    // range.
    val pagePosition =
        (pagerState.currentPage + pagerState.currentPageOffsetFraction).coerceIn(0f, maxPagePosition)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(SearchTabSpecs.containerHeight)
            .padding(
                start = SearchTabSpecs.startPadding,
                end = SearchTabSpecs.endPadding,
                top = SearchTabSpecs.topPadding,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // A SubcomposeLayout is used because the indicator's width and position depend on the
        // measured label widths, so labels must be measured before the indicator is composed.
        SubcomposeLayout(modifier = Modifier.fillMaxWidth()) { constraints ->
            searchTabsMeasure(
                constraints,
                density,
                tabs,
                pagerState,
                pagePosition,
                highlightColor,
                activeColor,
                indicatorColor,
                spacing,
                radii,
                onSelected,
            )
        }
    }
}

/**
 * Measures every label, places them left to right with fixed spacing, then sizes and places the
 * indicator under the interpolated centre of the two tabs around pagePosition. The layout takes
 * the full max width and is tall enough for the tallest label plus the gap and indicator.
 */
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
    // Zero minimums let each label measure at its own width rather than being stretched to the
    // incoming minimum.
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
        // Weight is the same for every tab; only colour and font size follow the selection
        // fraction.
        val fontWeight = FontWeight(550)
        // Only the first measurable of each slot is measured, so the label content must emit a
        // single root layout.
        subcompose("tab_$index") {
            SearchTabLabel(
                tab = tab,
                textColor = labelColor,
                animatedFontSize = fontSize,
                animatedFontWeight = fontWeight,
                spacing = spacing,
                onTabSelected = onTabSelected
            )()
        }.first().measure(tabConstraints)
    }

    // Running x offsets. Label widths 60 and 80 with 16px spacing give offsets 0 and 76.
    // labelsHeight ends as the tallest label.
    val offsets = IntArray(tabPlaceables.size)
    var labelsHeight = 0
    var x = 0
    tabPlaceables.forEachIndexed { index, placeable ->
        offsets[index] = x
        x += placeable.width + itemSpacingPx
        labelsHeight = maxOf(labelsHeight, placeable.height)
    }

    val lastIndex = (tabs.lastIndex).coerceAtLeast(0)
    // For pagePosition 1.4: leftIndex 1, rightIndex 2, localFraction 0.4. On the last tab,
    // rightIndex clamps to leftIndex, so the indicator stays under it.
    val leftIndex = pagePosition.toInt().coerceIn(0, lastIndex)
    val rightIndex = (leftIndex + 1).coerceAtMost(lastIndex)
    val localFraction = (pagePosition - leftIndex).coerceIn(0f, 1f)
    // The centre of each bounding label. With no tabs both lookups miss and both centres fall back
    // to 0.
    val leftCenter = tabPlaceables.getOrNull(leftIndex)?.let {
        offsets[leftIndex] + it.width / 2f
    } ?: 0f
    val rightCenter = tabPlaceables.getOrNull(rightIndex)?.let {
        offsets[rightIndex] + it.width / 2f
    } ?: leftCenter
    // With centres 106 and 190 at fraction 0.4, the indicator centre is 106 + 0.4 × 84 = 139.6.
    val activeCenter = lerp(leftCenter, rightCenter, localFraction)
    // Pager offset fractions stay within -0.5..0.5, so the stretch grows toward half a page and is
    // zero when settled. At offset 0.4 the width is base + 0.4 × stretch.
    val indicatorWidthPx = indicatorBaseWidthPx + indicatorStretchPx *
        abs(pagerState.currentPageOffsetFraction).coerceIn(0f, 1f)
    val indicatorLeft = (activeCenter - indicatorWidthPx / 2f).roundToInt()
    val indicatorWidth = indicatorWidthPx.roundToInt()

    // Measured with exact width and height so the indicator takes the computed size whatever its
    // content requests.
    val indicatorPlaceable = subcompose("indicator") {
        SearchTabIndicator(
            indicatorColor = indicatorColor,
            radii = indicatorRadii
        )()
    }.first().measure(
        constraints.copy(
            minWidth = indicatorWidth,
            maxWidth = indicatorWidth,
            minHeight = indicatorHeightPx,
            maxHeight = indicatorHeightPx
        )
    )

    // Total height is the tallest label, then the gap, then the indicator bar.
    val contentHeight = labelsHeight + indicatorTopGapPx + indicatorHeightPx
    return layout(constraints.maxWidth, contentHeight) {
        // Labels shorter than the tallest one, such as those at the unselected font size, are
        // centred vertically within labelsHeight so their baselines stay balanced.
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
 * 1 when pagePosition sits exactly on the index, falling linearly to 0 at a distance of one page
 * or more. At 2.25 for index 2 it gives 0.75.
 */
private fun searchTabProgress(pagePosition: Float, index: Int): Float {
    val distance = abs(pagePosition - index)
    return 1f - distance.coerceIn(0f, 1f)
}

/**
 * Squaring eases the blend, so halfway between pages a label is only 0.25 of the way to its
 * selected look.
 */
private fun Float.square(): Float = this * this

/**
 * Interpolates each channel in the colours' own space. The fraction is clamped, so values outside
 * 0..1 return one of the end colours.
 */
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
    pageState: SearchTabPageState,
    isPremiumLocked: Boolean,
    playingSoundIds: Set<Long>,
    pausedSoundIds: Set<Long>,
    loadingSoundIds: Set<Long>,
    onLoadMore: () -> Unit,
    onItemClick: (SearchResultUi) -> Unit
) {
    // No else branch: a page that is not loading and has no items composes nothing, leaving the
    // overlay in SearchScreen to show the error or no-result state. A load with items already
    // present keeps the list.
    when {
        pageState.loading && pageState.items.isEmpty() -> SearchLoading()
        pageState.items.isNotEmpty() -> SearchResultList(
            tab = tab,
            items = pageState.items,
            hasMore = pageState.hasMore,
            loadingMore = pageState.loadingMore,
            isPremiumLocked = isPremiumLocked,
            playingSoundIds = playingSoundIds,
            pausedSoundIds = pausedSoundIds,
            loadingSoundIds = loadingSoundIds,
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
    isPremiumLocked: Boolean,
    playingSoundIds: Set<Long>,
    pausedSoundIds: Set<Long>,
    loadingSoundIds: Set<Long>,
    onLoadMore: () -> Unit,
    onItemClick: (SearchResultUi) -> Unit
) {
    val spacing = LocalSleepSpacing.current
    val listPadding = PaddingValues(
        top = spacing.sm,
        bottom = spacing.xxxl,
        start = spacing.xxl,
        end = spacing.pageHorizontal
    )

    // The content lambda is remembered on every input, so LazyColumn gets the same lambda instance
    // until a list, a flag, a sound-id set or a callback changes.
    val listContent = remember<LazyListScope.() -> Unit>(
        items, hasMore, loadingMore, isPremiumLocked, playingSoundIds, pausedSoundIds, loadingSoundIds, onLoadMore, onItemClick
    ) {
        {
            searchResultListContent(items, hasMore, loadingMore, onLoadMore, isPremiumLocked, playingSoundIds, pausedSoundIds, loadingSoundIds, onItemClick)
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = listPadding,
        verticalArrangement = Arrangement.spacedBy(spacing.xxxl),
        content = listContent
    )
}

/**
 * The caller passes isPremiumLocked into currentUserCannotPlayVip; note the argument order differs
 * from the parameter order in SearchResultList.
 */
private fun LazyListScope.searchResultListContent(
    list: List<SearchResultUi>,
    hasMore: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
    currentUserCannotPlayVip: Boolean,
    playingSoundIds: Set<Long>,
    pausedSoundIds: Set<Long>,
    loadingSoundIds: Set<Long>,
    onItemClick: (SearchResultUi) -> Unit,
) {
    // The item builder is created once per content build and then invoked for each index inside
    // the item scope.
    val itemContent = SearchResultListItem(list, currentUserCannotPlayVip, playingSoundIds, pausedSoundIds, loadingSoundIds, onItemClick)
    // stableKey becomes the LazyColumn key, and LazyColumn rejects duplicate keys, so stableKey
    // must be unique within one tab's list.
    items(list.size, key = { index -> list[index].stableKey }) { index ->
        with(itemContent) { invoke(index) }
    }
    // Appended after all results, so the load-more row is always the last row when present.
    SearchLoadMoreItem(list.size, hasMore, loadingMore, onLoadMore)
}

// Trailing row of the results list: requests the next page when shown and
// displays a loading indicator while that page is loading.
private fun LazyListScope.SearchLoadMoreItem(
    itemCount: Int,
    hasMore: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
) {
    // When there are no more pages, no row is added at all, so nothing can trigger onLoadMore.
    if (!hasMore) return
    // "load_more" shares the key space with the result stableKeys and must not equal any of them.
    item(key = "load_more") {
        // Runs when the row is composed and again when any key changes. After a page arrives,
        // itemCount grows, so if the row is still composed another page is requested. The
        // loadingMore check stops repeat requests while one is running, and itemCount > 0 stops a
        // request on an empty list.
        LaunchedEffect(itemCount, loadingMore, hasMore) {
            if (hasMore && !loadingMore && itemCount > 0) onLoadMore()
        }
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Outside a load the row stays an empty padded box.
            if (loadingMore) {
                LoadingIndicator(Modifier, LocalSleepTokens.current.primary, 7.dp, 5.dp)
            }
        }
    }
}

// Sound cover: a rounded surface that shows a themed icon or text, an
// optional loading indicator, and a VIP lock badge.
@Composable
private fun SearchSoundCover(
    ui: SearchResultUi,
    showVipLock: Boolean,
    elevated: Boolean,
    tinted: Boolean,
    isLoading: Boolean
) {
    val tokens = LocalSleepTokens.current
    val iconFontFamily = LocalIconFontFamily.current
    // Only the parse is remembered per colorHex. The fallback to tokens.primary sits outside
    // remember, so it follows theme changes.
    val accent = remember(ui.colorHex) {
        parseHexColorOrNull(ui.colorHex)
    } ?: tokens.primary
    // Three looks: elevated uses a solid accent with the on-media icon colour, tinted uses a 10%
    // accent background with a full accent icon, and otherwise surface2 with an 86% accent icon.
    val background = when {
        elevated -> accent
        tinted -> accent.copy(alpha = 0.10f)
        else -> tokens.surface2
    }
    val iconColor = when {
        elevated -> tokens.contentOnMedia
        tinted -> accent
        else -> accent.copy(alpha = 0.86f)
    }
    // Trims the code, drops it if blank, decodes it, and drops the result if blank, so iconText is
    // either usable text or null.
    val iconText = remember(ui.iconCode) {
        ui.iconCode
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { decodeIconfontCode(it) }
            ?.takeIf { it.isNotBlank() }
    }
    val sleepRadii = LocalSleepRadii.current
    Surface(
        modifier = Modifier.size(70.dp),
        shape = RoundedCornerShape(sleepRadii.sm),
        color = background,
        tonalElevation = 0.dp,
        shadowElevation = if (elevated) 4.dp else 0.dp
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Loading takes precedence over any icon. Icon text is drawn only when both the
            // decoded text and an icon font family exist; otherwise the fixed resource icon is
            // shown.
            when {
                isLoading -> LoadingIndicator(
                    color = accent,
                    dotSize = 5.dp,
                    spacing = 4.dp
                )
                iconText != null && iconFontFamily != null -> {
                    Text(
                        text = iconText,
                        color = iconColor,
                        fontSize = 28.sp,
                        fontFamily = iconFontFamily,
                        textAlign = TextAlign.Center,
                        lineHeight = 28.sp
                    )
                }
                else -> AppIcon(AppIcons.whiteNoise, contentDescription = null, size = 24.dp, tint = iconColor)
            }
            // Composed after the centre content, so the badge sits over it in the top-end corner.
            if (showVipLock) {
                VipLockBadge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(5.dp),
                    size = 20.dp,
                    iconSize = 12.dp
                )
            }
        }
    }
}

@Composable
private fun SearchLoading() {
    val tokens = LocalSleepTokens.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        LoadingIndicator(color = tokens.primary, dotSize = 8.dp, spacing = 6.dp)
    }
}

// Builds the empty-result state that names the tab in which the keyword found nothing.
private fun searchEmptyState(keyword: String, tab: SearchTab): EmptyStateUi {
    // A when expression without else must cover every SearchTab value, so adding a tab requires a
    // name here.
    val tabName = when (tab) {
        SearchTab.All -> "综合"
        SearchTab.Sound -> "白噪音"
        SearchTab.CombinationSound -> "组合音"
        SearchTab.Meditation -> "冥想"
        SearchTab.Story -> "故事"
        SearchTab.Breathing -> "呼吸"
    }
    // The keyword is placed into the title as given, without trimming or truncation.
    return EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "“$keyword”在${tabName}中暂无结果",
        desc = "换个关键词试试",
    )
}

// One search result row: a cover on the left, a badge and title with up to three tag chips on the right.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SearchResultRow(
    ui: SearchResultUi,
    showVipLock: Boolean,
    isPlaying: Boolean,
    isPaused: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    // One remembered interaction source serves the whole row, and indication = null means a tap
    // shows no ripple.
    val interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    Row(
        modifier = Modifier.fillMaxWidth().clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { onClick() },
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The lock and playback flags are passed only to the cover; the text column does not read them.
        SearchResultCover(ui, showVipLock, isPlaying, isPaused, isLoading)
        androidx.compose.foundation.layout.Spacer(Modifier.width(spacing.xl))
        // The fixed 70dp height matches the 70dp cover, so the text column lines up with the
        // cover's top and bottom edges.
        Column(modifier = Modifier.weight(1f).height(70.dp), verticalArrangement = Arrangement.SpaceBetween) {
            // 高 70dp：书名在上、标签在下贴底。
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
                // The badge and the title are each limited to one line and ellipsized, so long
                // text cannot push the tag row down.
                Text(
                    text = ui.badge,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.62f),
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight(550)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                androidx.compose.foundation.layout.Spacer(Modifier.height(spacing.xs))
                Text(
                    text = ui.title,
                    color = tokens.textStrong,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight(500)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The FlowRow is skipped for an empty tag list, leaving only the top text block in the
            // column.
            if (ui.tags.isNotEmpty()) {
                androidx.compose.foundation.layout.FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(spacing.sm),
                    verticalArrangement = Arrangement.spacedBy(spacing.sm),
                ) {
                    ui.tags.take(3).forEach { SearchResultTagChip(it) }
                }
            }
        }
    }
}

@Composable
private fun SearchResultTagChip(
    label: String,
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // clip comes before background, so the translucent fill follows the rounded corners.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(radii.xs))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f)),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = spacing.sm, vertical = spacing.xxs),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight(500)),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.30f),
        )
    }
}

internal fun shouldShowVipLock(
    currentUserCannotPlayVip: Boolean,
    item: SearchResultUi,
): Boolean {
    // True only when both hold: a VIP item shown to a user who cannot play VIP gets the lock,
    // while a VIP user or a non-VIP item gets none.
    return currentUserCannotPlayVip && item.isVip
}

@Composable
private fun SearchResultCover(
    ui: SearchResultUi,
    showVipLock: Boolean,
    isPlaying: Boolean,
    isPaused: Boolean,
    isLoading: Boolean,
) {
    // Sound results use the sound cover. Arguments are positional, so isPlaying becomes elevated
    // and isPaused becomes tinted there. The return skips the image cover below.
    if (ui.kind == SearchResultKind.Sound) {
        SearchSoundCover(
            ui,
            showVipLock,
            isPlaying,
            isPaused,
            isLoading,
        )
        return
    }
    val sleepRadii = LocalSleepRadii.current
    // The shadow comes before the clip and is not clipped itself, so it stays visible outside the
    // rounded box while the clip trims the background and image to the corners.
    Box(
        modifier = Modifier
            .size(70.dp)
            .shadow(6.dp, RoundedCornerShape(sleepRadii.sm), clip = false)
            .clip(RoundedCornerShape(sleepRadii.sm))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // Without any image source a search icon is shown as placeholder.
        if (ui.imageRef == null && ui.imageUrl.isNullOrBlank()) {
            AppIcon(
                resId = AppIcons.search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                size = 20.dp,
            )
        } else {
            // Both imageRef and imageUrl are handed over as given, and Crop fills the 70dp square,
            // cutting off any overflow.
            SecureAsyncImage(
                imageRef = ui.imageRef,
                fallbackUrl = ui.imageUrl,
                contentDescription = ui.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Composed after the image, so the lock badge draws over it in the top-end corner.
        if (showVipLock) {
            VipLockBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(5.dp),
                size = 20.dp,
                iconSize = 12.dp,
            )
        }
    }
}
