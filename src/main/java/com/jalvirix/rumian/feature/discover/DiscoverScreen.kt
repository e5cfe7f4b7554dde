package com.jalvirix.rumian.feature.discover

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.Dp
import com.jalvirix.rumian.feature.discover.components.MeditationCard
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerState
import com.jalvirix.rumian.core.ui.components.CardGridSkeleton
import com.jalvirix.rumian.core.ui.components.CompactIconGridSkeleton
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.icon.AppIcons
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import com.jalvirix.rumian.core.ui.components.AppIcon
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.lerp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.Brush
import com.jalvirix.rumian.core.ui.theme.SleepTokens
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.layout.SubcomposeLayout

// Duration of the animation that centers the discover list.
private const val DISCOVER_LIST_CENTER_ANIMATION_MS = 220

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DiscoverScreen(
    state: DiscoverUiState,
    onSearchClick: () -> Unit,
    onEvent: (DiscoverUiEvent) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val isNight = LocalSleepVisuals.current.isNight
    val backgroundBrush = rememberDiscoverBackgroundBrush(tokens = tokens)
    val palette = rememberDiscoverPalette(isDarkTheme = isNight)
    val primaryTabs = state.primaryTabs
    val primaryTabLabels = remember(primaryTabs) { primaryTabs.map(DiscoverPrimaryTab::label) }
    // indexOf returns -1 when the selected tab is not in the list, so the pager then starts on
    // page 0.
    val initialPageIndex = primaryTabs.indexOf(state.selectedPrimaryTab).takeIf { it >= 0 } ?: 0
    // Selects the primary tab shown on the given page, unless it is already selected.
    val onPageChange = remember(primaryTabs, state, onEvent) {
        { page: Int ->
            val targetPrimaryTab = primaryTabs.getOrNull(page)
            // Skipping the tab that is already selected keeps repeated page callbacks for the same
            // page from sending duplicate SelectPrimaryTab events.
            if (targetPrimaryTab != null && targetPrimaryTab != state.selectedPrimaryTab) {
                onEvent(DiscoverUiEvent.SelectPrimaryTab(targetPrimaryTab))
            }
        }
    }
    // The same tab-selection callback is passed here as onSettledPageChanged, so page changes
    // reported by the pager state send the same events as header taps.
    val pagerState = rememberDiscoverPagerState(
        pageCount = primaryTabs.size,
        selectedPage = initialPageIndex,
        onSettledPageChanged = onPageChange,
    )
    // This connects nested scrolling inside a page to the horizontal pager, so inner scrolling and
    // page swipes share one gesture.
    val nestedScrollConnection = PagerDefaults.pageNestedScrollConnection(
        state = pagerState,
        orientation = Orientation.Horizontal,
    )
    // The overlay follows the page the pager is on, which can differ from the selected tab during
    // a swipe. If that page index is not in the tab list, it falls back to the selected tab.
    val currentPageRenderState = state.currentPageStateUi(
        primaryTabs.getOrNull(pagerState.currentPage) ?: state.selectedPrimaryTab,
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .semantics { testTagsAsResourceId = true }
            .testTag("discover_root")
            .background(brush = backgroundBrush),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
                .padding(top = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DiscoverHeader(
                tabs = primaryTabLabels,
                state = pagerState,
                palette = palette,
                onSearchClick = onSearchClick,
                onTabSelected = { targetPage ->
                    val targetPrimaryTab = primaryTabs.getOrNull(targetPage)
                    if (targetPrimaryTab != null && targetPrimaryTab != state.selectedPrimaryTab) {
                        onEvent(DiscoverUiEvent.SelectPrimaryTab(targetPrimaryTab))
                    }
                },
            )

            // Until the list is ready, a skeleton replaces the pager. The pager state already
            // exists, so the header still gets a state to work with.
            if (!state.hasListReady) {
                DiscoverLoadingState(module = state.loadingSkeletonModule())
            } else {
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(nestedScrollConnection),
                    beyondViewportPageCount = 0,
                    flingBehavior = PagerDefaults.flingBehavior(
                        state = pagerState,
                        pagerSnapDistance = PagerSnapDistance.atMost(1),
                    ),
                    key = { page -> primaryTabs[page].name },
                ) { page ->
                    when (primaryTabs[page]) {
                        DiscoverPrimaryTab.Sound -> SoundPrimaryPage(
                            state = state,
                            palette = palette,
                            playingWhiteNoiseIds = state.playingWhiteNoiseIds,
                            pausedWhiteNoiseIds = state.pausedWhiteNoiseIds,
                            loadingWhiteNoiseIds = state.loadingWhiteNoiseIds,
                            loadingMixIds = state.loadingMixIds,
                            onEvent = onEvent,
                        )

                        DiscoverPrimaryTab.Meditation -> {
                            val module = DiscoverModule.Meditation
                            // If a module has no state yet, an empty default state is rendered
                            // instead of nothing.
                            val moduleState = state.moduleStates[module] ?: DiscoverModuleState()
                            // Users without VIP see the lock on VIP items.
                            val showVipLock = !state.isVip
                            ModulePage(
                                module = module,
                                state = moduleState,
                                palette = palette,
                                showVipLock = showVipLock,
                                onCategorySelected = remember(onEvent) {
                                    { categoryId -> onEvent(DiscoverUiEvent.SelectCategory(module, categoryId)) }
                                },
                                onCardClick = remember(onEvent) {
                                    { card ->
                                        onEvent(
                                            DiscoverUiEvent.ClickItem(
                                                module = module,
                                                itemId = card.id,
                                                routeKey = card.routeKey,
                                            ),
                                        )
                                    }
                                },
                            )
                        }

                        DiscoverPrimaryTab.Breathing -> {
                            val module = DiscoverModule.Breathing
                            val moduleState = state.moduleStates[module] ?: DiscoverModuleState()
                            // Breathing has no category selection and no VIP lock, so category
                            // taps are ignored and every item is shown unlocked.
                            ModulePage(
                                module = module,
                                state = moduleState,
                                palette = palette,
                                showCategories = false,
                                showVipLock = false,
                                onCategorySelected = remember { { _ -> } },
                                onCardClick = remember(onEvent) {
                                    { card ->
                                        onEvent(
                                            DiscoverUiEvent.ClickItem(
                                                module = module,
                                                itemId = card.id,
                                                routeKey = card.routeKey,
                                            ),
                                        )
                                    }
                                },
                            )
                        }

                        DiscoverPrimaryTab.Story -> {
                            val module = DiscoverModule.Story
                            val moduleState = state.moduleStates[module] ?: DiscoverModuleState()
                            val showVipLock = !state.isVip
                            ModulePage(
                                module = module,
                                state = moduleState,
                                palette = palette,
                                showVipLock = showVipLock,
                                onCategorySelected = remember(onEvent) {
                                    { categoryId -> onEvent(DiscoverUiEvent.SelectCategory(module, categoryId)) }
                                },
                                onCardClick = remember(onEvent) {
                                    { card ->
                                        onEvent(
                                            DiscoverUiEvent.ClickItem(
                                                module = module,
                                                itemId = card.id,
                                                routeKey = card.routeKey,
                                            ),
                                        )
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }

        // The overlay is drawn last in the Box, so it sits above both the header and the pager. A
        // null render state shows no overlay.
        currentPageRenderState?.let { pageState ->
            PageStateOverlay(pageState)
        }
    }
}

// Sound section: a worm tab bar over a horizontal pager with one module page per sound tab.
@Composable
private fun SoundPrimaryPage(
    state: DiscoverUiState,
    palette: DiscoverPalette,
    playingWhiteNoiseIds: Set<Long>,
    pausedWhiteNoiseIds: Set<Long>,
    loadingWhiteNoiseIds: Set<Long>,
    loadingMixIds: Set<Long>,
    onEvent: (DiscoverUiEvent) -> Unit,
) {
    val soundTabs = state.soundTabs
    val labels = remember(soundTabs) { soundTabs.map { it.label } }
    val initialIndex = soundTabs.indexOf(state.selectedSoundTab).coerceAtLeast(0)
    // Keyed on state so the guard compares against the current selection. A page settling on the
    // tab that is already selected sends no event.
    val onPageSelected = remember(soundTabs, state, onEvent) {
        { index: Int ->
            val tab = soundTabs.getOrNull(index)
            if (tab != null && tab != state.selectedSoundTab) {
                onEvent(DiscoverUiEvent.SelectSoundTab(tab))
            }
        }
    }
    // The pager starts at initialIndex, which is 0 when the selected tab is not found.
    val pagerState = rememberDiscoverPagerState(soundTabs.size, initialIndex, onPageSelected)

    Column(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 4.dp),
        ) {
            val indicatorColor = LocalSleepTokens.current.primary
            // Same guard as onPageSelected, so a click on the current tab sends no event.
            val onTabClick = remember(soundTabs, state, onEvent) {
                { index: Int ->
                    val tab = soundTabs.getOrNull(index)
                    if (tab != null && tab != state.selectedSoundTab) {
                        onEvent(DiscoverUiEvent.SelectSoundTab(tab))
                    }
                }
            }
            WormTabBar(
                Modifier.align(Alignment.CenterStart),
                labels,
                pagerState,
                palette.title,
                palette.title.copy(alpha = 0.45f),
                indicatorColor,
                true,
                1f,
                onTabClick,
            )
        }

        // Pager keys must be unique, so tab names must not repeat within soundTabs.
        val pageKey = remember(soundTabs) { { index: Int -> soundTabs[index].name } }
        // Only the visible page is composed (no pages kept beyond the viewport), and a fling moves
        // at most one page.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(PagerDefaults.pageNestedScrollConnection(pagerState, Orientation.Horizontal)),
            beyondViewportPageCount = 0,
            flingBehavior = PagerDefaults.flingBehavior(
                state = pagerState,
                pagerSnapDistance = PagerSnapDistance.atMost(1),
            ),
            key = pageKey,
        ) { page ->
            val module = soundTabs[page].module
            // A module with no entry yet renders with a default, empty state.
            val moduleState = state.moduleStates[module] ?: DiscoverModuleState()
            val onRandomCombination = remember(onEvent) {
                { onEvent(DiscoverUiEvent.ClickRandomCombination) }
            }
            val onCategorySelected = remember(onEvent, module) {
                { index: Int -> onEvent(DiscoverUiEvent.SelectCategory(module, index)) }
            }
            val onCardClick = remember(onEvent, module) {
                { card: DiscoverCard -> onEvent(DiscoverUiEvent.ClickItem(module, card.id, card.routeKey)) }
            }
            // The seventh argument is true for every module except WhiteNoise when the user is not
            // VIP. Random-combination loading ids are merged into the white-noise loading set, and
            // the random-combining flag only reaches the WhiteNoise page.
            ModulePage(
                module,
                moduleState,
                palette,
                playingWhiteNoiseIds,
                pausedWhiteNoiseIds,
                module != DiscoverModule.WhiteNoise && !state.isVip,
                loadingWhiteNoiseIds + state.randomLoadingWhiteNoiseIds,
                loadingMixIds,
                module == DiscoverModule.WhiteNoise && state.isRandomCombining,
                onRandomCombination,
                onCategorySelected = onCategorySelected,
                onCardClick = onCardClick,
            )
        }
    }
}

/**
 * Returns null when the page should show its normal content instead of an empty state. The checks
 * run in order: a list that isn't ready yet gives no empty state, a screen-wide empty type comes
 * next, then the module, then the category.
 */
private fun DiscoverUiState.currentPageStateUi(primaryTab: DiscoverPrimaryTab): EmptyStateUi? {
    if (!hasListReady) return null
    // A screen-wide empty type such as a network error wins over every per-module or per-category
    // check.
    emptyType?.let { return it.toEmptyStateUi() }
    val module = when (primaryTab) {
        DiscoverPrimaryTab.Sound -> selectedSoundTab.module
        DiscoverPrimaryTab.Meditation -> DiscoverModule.Meditation
        DiscoverPrimaryTab.Breathing -> DiscoverModule.Breathing
        DiscoverPrimaryTab.Story -> DiscoverModule.Story
    }
    // A module with no stream state at all shows that module's own empty message.
    val stream = moduleStates[module] ?: return module.toEmptyStateUi()
    if (stream.categories.isEmpty()) {
        return EmptyStateUi(
            iconRes = AppIcons.noData,
            title = "暂无发现内容",
            desc = "当前模块暂无可展示内容",
        )
    }
    // Falls back to the first category when the selected one is no longer listed.
    val categoryId = stream.selectedCategoryId?.takeIf { id -> stream.categories.any { it.id == id } }
        ?: stream.categories.first().id
    val categoryItems = stream.itemsByCategoryId[categoryId].orEmpty()
    // A category counts as ready only once it has loaded. While it is reloading, it counts only if
    // it already has items. Without this, a reload that starts with no cached items would flash
    // the empty state.
    val categoryReady = categoryId in stream.loadedCategoryIds &&
        (categoryId !in stream.loadingCategoryIds || categoryItems.isNotEmpty())
    if (categoryReady && categoryItems.isEmpty()) {
        // A failure type recorded for this category is shown first. The module's generic empty
        // message is the fallback.
        return stream.categoryEmptyTypes[categoryId]?.toEmptyStateUi() ?: module.toEmptyStateUi()
    }
    return null
}

/**
 * Keep this tab-to-module mapping in step with the one in currentPageStateUi. Otherwise the
 * skeleton shown would not match the page it stands in for.
 */
private fun DiscoverUiState.loadingSkeletonModule(): DiscoverModule = when (selectedPrimaryTab) {
    DiscoverPrimaryTab.Sound -> selectedSoundTab.module
    DiscoverPrimaryTab.Meditation -> DiscoverModule.Meditation
    DiscoverPrimaryTab.Breathing -> DiscoverModule.Breathing
    DiscoverPrimaryTab.Story -> DiscoverModule.Story
}

@Composable
internal fun DiscoverLoadingState(
    module: DiscoverModule,
) {
    val tokens = LocalSleepTokens.current
    // Both skeleton colors come from the theme text color at low alpha, 7% for the base and 13%
    // for the highlight. That keeps them readable on light and dark palettes alike.
    val skeletonBase = tokens.textStrong.copy(alpha = 0.07f)
    val skeletonHighlight = tokens.textStrong.copy(alpha = 0.13f)
    when (module) {
        DiscoverModule.Mix -> CardGridSkeleton(
            modifier = Modifier.fillMaxSize(),
            values = PaddingValues(16.dp, 10.dp, 16.dp, 16.dp),
            itemCount = 6,
            columns = 2,
            horizontalSpacing = 12.dp,
            verticalSpacing = 12.dp,
            cornerRadius = 14.dp,
            cellAspectRatio = 1f,
            showTitle = false,
            showSubtitle = false,
            baseColor = skeletonBase,
            highlightColor = skeletonHighlight,
        )
        DiscoverModule.WhiteNoise -> CompactIconGridSkeleton(
            modifier = Modifier.fillMaxSize(),
            values = PaddingValues(16.dp, 20.dp, 16.dp, 16.dp),
            count = 12,
            columns = 4,
            horizontalSpacing = 16.dp,
            verticalSpacing = 16.dp,
            iconSize = 48.dp,
            cellHeight = 80.dp,
            baseColor = skeletonBase,
            highlightColor = skeletonHighlight,
        )
        DiscoverModule.Meditation,
        DiscoverModule.Breathing,
        -> CardGridSkeleton(
            modifier = Modifier.fillMaxSize(),
            values = PaddingValues(16.dp, 10.dp, 16.dp, 16.dp),
            itemCount = 6,
            columns = 2,
            horizontalSpacing = 15.dp,
            verticalSpacing = 15.dp,
            cornerRadius = 12.dp,
            cellAspectRatio = 1f,
            showTitle = true,
            showSubtitle = true,
            titleTopSpacing = 8.dp,
            titleHeight = 14.dp,
            subtitleTopSpacing = 3.dp,
            subtitleHeight = 11.dp,
            baseColor = skeletonBase,
            highlightColor = skeletonHighlight,
        )
        DiscoverModule.Story -> CardGridSkeleton(
            modifier = Modifier.fillMaxSize(),
            values = PaddingValues(16.dp, 10.dp, 16.dp, 16.dp),
            itemCount = 6,
            columns = 2,
            horizontalSpacing = 15.dp,
            verticalSpacing = 15.dp,
            cornerRadius = 12.dp,
            cellAspectRatio = 0.75f,
            showTitle = false,
            showSubtitle = false,
            baseColor = skeletonBase,
            highlightColor = skeletonHighlight,
        )
    }
}

private fun DiscoverEmptyType.toEmptyStateUi(): EmptyStateUi = when (this) {
    DiscoverEmptyType.NETWORK_ERROR -> EmptyStateUi(
        iconRes = AppIcons.networkError,
        title = "网络异常",
        desc = "当前网络不可用，请检查网络后重试",
    )
    DiscoverEmptyType.SERVER_MAINTENANCE -> EmptyStateUi(
        iconRes = AppIcons.serverMaintenance,
        title = "服务器维护中",
        desc = "当前服务暂不可用，请稍后再试",
    )
    DiscoverEmptyType.NO_DATA -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无发现内容",
        desc = "暂时没有可展示的内容",
    )
    DiscoverEmptyType.LOAD_ERROR -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "内容加载失败",
        desc = "内容解析或本地写入失败，请稍后重试",
    )
}

private fun DiscoverModule.toEmptyStateUi(): EmptyStateUi = when (this) {
    DiscoverModule.Mix -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无官方推荐",
        desc = "该分类下暂无官方推荐内容",
    )
    DiscoverModule.WhiteNoise -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无自由组合",
        desc = "该分类下暂无可自由组合的声音",
    )
    DiscoverModule.Meditation -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无冥想内容",
        desc = "该分类下暂无冥想练习",
    )
    DiscoverModule.Breathing -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无呼吸练习",
        desc = "暂时没有可展示的呼吸练习",
    )
    DiscoverModule.Story -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无故事内容",
        desc = "该分类下暂无睡眠故事",
    )
}

@Composable
private fun DiscoverHeader(
    tabs: List<String>,
    state: PagerState,
    palette: DiscoverPalette,
    onSearchClick: () -> Unit,
    onTabSelected: (Int) -> Unit,
) {
    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        // The 56.dp end padding keeps the tabs out of the space used by the search button, which
        // sits at the end of the same Box.
        WormTabBar(
            modifier = Modifier.align(Alignment.CenterStart).padding(end = 56.dp),
            tabs = tabs,
            pagerState = state,
            selectedColor = palette.title,
            unselectedColor = palette.title.copy(alpha = 0.5f),
            indicatorColor = LocalSleepTokens.current.primary,
            compact = false,
            selectedTextScale = 1.16f,
            onTabSelected = onTabSelected,
        )
        DiscoverSearchButton(
            modifier = Modifier.align(Alignment.CenterEnd),
            onClick = onSearchClick,
        )
    }
}

// Tappable search icon that shows no press indication and is tinted from the sleep theme tokens.
@Composable
private fun DiscoverSearchButton(
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  val t = LocalSleepTokens.current
  // Remembered so the same interaction source survives recomposition; this clickable overload
  // takes one alongside the null indication.
  val interactionSource = remember { MutableInteractionSource() }
  // The 40dp box gives a tap area twice the 20dp icon's size, with the icon centred inside it.
  Box(
    modifier = modifier
      .size(40.dp)
      .clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = { onClick() },
      ),
    contentAlignment = Alignment.Center,
  ) {
    AppIcon(AppIcons.search, "搜索", size = 20.dp, tint = t.textStrong)
  }
}

@Composable
private fun RandomCombinationFab(
    loading: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val tokens = LocalSleepTokens.current
    // Loading counts as active, so the button keeps full colour and 8dp shadow while a combination
    // loads even if enabled is false; only idle-and-disabled dims to 42% alpha with 2dp shadow.
    Surface(modifier = modifier.size(48.dp).sleepNoRippleClickable(enabled, onClick), color = if (enabled || loading) tokens.primary else tokens.primary.copy(alpha = 0.42f), shape = CircleShape, shadowElevation = if (enabled || loading) 8.dp else 2.dp, tonalElevation = 0.dp) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (loading) {
                LoadingIndicator(color = tokens.onPrimary, dotSize = 5.dp, spacing = 3.dp)
            } else {
                AppIcon(resId = AppIcons.sieve, contentDescription = "随机组合播放", size = 24.dp, tint = tokens.onPrimary)
            }
        }
    }
}

@Composable
internal fun WhiteNoiseGrid(items: List<DiscoverCard>, playingWhiteNoiseIds: Set<Long>, pausedWhiteNoiseIds: Set<Long>, loadingWhiteNoiseIds: Set<Long>, onClickItem: (Long) -> Unit) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp, 20.dp, 16.dp, 80.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keying by id keeps each tile's state attached to its card when the list changes order;
        // ids must be unique, as the lazy grid rejects duplicate keys.
        val itemContent = WhiteNoiseGridItemContent(items, playingWhiteNoiseIds, pausedWhiteNoiseIds, loadingWhiteNoiseIds, onClickItem)
        items(items.size, key = { index -> items[index].id }) { index ->
            itemContent.invoke(this, index)
        }
    }
}

@Composable
internal fun IOSGrid(
    module: DiscoverModule,
    items: List<DiscoverCard>,
    palette: DiscoverPalette,
    showVipLock: Boolean,
    loadingMixIds: Set<Long> = emptySet(),
    onClickItem: (DiscoverCard) -> Unit
) {
    // Compact modules get 10dp top padding and 15dp gaps; others get 12dp gaps and 0dp top
    // padding, except Mix at 10dp.
    val compactGrid = module == DiscoverModule.Meditation || module == DiscoverModule.Breathing || module == DiscoverModule.Story
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = if (compactGrid) PaddingValues(16.dp, 10.dp, 16.dp, 16.dp) else PaddingValues(16.dp, if (module == DiscoverModule.Mix) 10.dp else 0.dp, 16.dp, 16.dp),
        verticalArrangement = Arrangement.spacedBy(if (compactGrid) 15.dp else 12.dp),
        horizontalArrangement = Arrangement.spacedBy(if (compactGrid) 15.dp else 12.dp)
    ) {
        if (module == DiscoverModule.Meditation || module == DiscoverModule.Breathing) {
            // These two modules get the whole list plus the index, and the 2 passed here equals
            // the grid's column count; loadingMixIds and palette are not used in this branch.
            itemsIndexed(items, key = { _, item -> item.id }) { index, _ ->
                IOSGridIndexedItem(items, index, 2, 6.dp, showVipLock, onClickItem)
            }
        } else {
            val itemContent = IOSGridItemContent(items, module, loadingMixIds, showVipLock, onClickItem, palette)
            items(items.size, key = { index -> items[index].id }) { index ->
                itemContent.invoke(this, index)
            }
        }
    }
}

// One meditation or breathing card of the grid; the first row (index below columns) sits topInset
// lower so it clears the category row.
@Composable
private fun IOSGridIndexedItem(
    items: List<DiscoverCard>,
    index: Int,
    columns: Int,
    topInset: Dp,
    showVipLock: Boolean,
    onClickItem: (DiscoverCard) -> Unit
) {
    val card = items[index]
    MeditationCard(
        card = card,
        modifier = Modifier.padding(top = if (index < columns) topInset else 0.dp),
        showVipLock = shouldShowVipLock(showVipLock, card),
        onClick = IOSGridCardClickAction(onClickItem, card)
    )
}

// A VIP card is locked when the current user may not play VIP content.
internal fun shouldShowVipLock(
    currentUserCannotPlayVip: Boolean,
    card: DiscoverCard,
): Boolean = currentUserCannotPlayVip && card.isVip

// Card with a title, an optional tag and subtitle, and a start label at the bottom.
@Composable
internal fun IOSCard(
    title: String,
    subtitle: String?,
    tag: String?,
    palette: DiscoverPalette,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    // Passed with indication = null, so a tap runs onClick without a ripple or pressed-state
    // visual. Remembered so the same source is kept across recompositions.
    val interaction = remember { MutableInteractionSource() }

    // The height is fixed at 132dp, and every text below is limited to one line or is a short
    // label, so the cards line up at one size whatever their content.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(132.dp)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = { onClick() },
            ),
        shape = RoundedCornerShape(16.dp),
        color = palette.cardBg,
        border = BorderStroke(1.dp, palette.cardStroke),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        // SpaceBetween keeps the title block at the top and the start label at the bottom edge,
        // with any free height left between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = title,
                        color = palette.title,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // A null or blank tag drops both the text and its 8dp spacer, so no gap trails
                    // the title.
                    if (!tag.isNullOrBlank()) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = tag,
                            color = tokens.primary.copy(alpha = 0.95f),
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                        )
                    }
                }

                // A null or blank subtitle is left out, so the title block is then one row tall.
                if (!subtitle.isNullOrBlank()) {
                    Text(
                        text = subtitle,
                        color = palette.subTitle.copy(alpha = 0.85f),
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // This label has no click handler of its own; taps on it reach the card's clickable.
            Text(
                text = "开始",
                color = palette.subTitle.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Normal),
            )
        }
    }
}

@Composable
fun CategorySelector(
    categories: List<DiscoverCategory>,
    pagerState: PagerState,
    palette: DiscoverPalette,
    onCategorySelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalSleepTokens.current
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    val rowH = 44.dp
    val pillH = 32.dp
    // This gap centres the pill vertically in the row: (44dp - 32dp) / 2 = 6dp, rounded to whole
    // pixels.
    val pillPadVPx = with(density) { ((rowH - pillH) / 2f).toPx().roundToInt() }

    // 当前页、滑动方向上的相邻页，以及二者之间的滑动进度
    val cur = pagerState.currentPage.coerceIn(0, categories.lastIndex)
    val progress = pagerState.currentPageOffsetFraction
    // A positive offset fraction means a swipe towards the next page, a negative one towards the
    // previous page. At either end the clamp makes the neighbour equal the current page. This and
    // the line above need a non-empty list, since with lastIndex -1 coerceIn throws.
    val neighbor = (cur + if (progress >= 0f) 1 else -1).coerceIn(0, categories.lastIndex)
    val fraction = abs(progress).coerceIn(0f, 1f)

    // 供标签字色/字重插值的小数 position
    val carouselPosition by remember { derivedStateOf { pagerState.currentPage + pagerState.currentPageOffsetFraction } }

    // 当前分类变化后，把其标签滚到视口中央。
    // 延 30ms 再启动，期间列表已在滚动（被新一轮滑动接管）就让出，不打断用户。
    LaunchedEffect(cur) {
        delay(30)
        if (listState.isScrollInProgress) return@LaunchedEffect
        listState.slowCenterToItem(cur, DISCOVER_LIST_CENTER_ANIMATION_MS)
    }

    // 胶囊按滚动后的视口坐标，在当前与相邻标签之间插值位置和宽度。
    // derivedStateOf：仅结果变化时才触发重组。
    val wormPillPx by remember(listState, fraction, cur, neighbor) {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val viewportStart = layoutInfo.viewportStartOffset
            // If the current tab is scrolled out of view, the result is null and no pill is drawn.
            val a = layoutInfo.visibleItemsInfo.firstOrNull { it.index == cur } ?: return@derivedStateOf null
            val b = layoutInfo.visibleItemsInfo.firstOrNull { it.index == neighbor }
            val aStart = a.offset - viewportStart
            val aSize = a.size
            // If the neighbour is out of view, the pill stays on the current tab alone.
            if (b == null) return@derivedStateOf WormPillPx(aStart, aSize)
            val bStart = b.offset - viewportStart
            val bSize = b.size
            // For example, aStart 16, bStart 100 and fraction 0.25 give x = 16 + 84 × 0.25 = 37.
            val x = lerp(aStart.toFloat(), bStart.toFloat(), fraction).roundToInt()
            val w = lerp(aSize.toFloat(), bSize.toFloat(), fraction).roundToInt()
            WormPillPx(x, w)
        }
    }

    Box(modifier = modifier.fillMaxWidth().padding(top = 6.dp, bottom = 2.dp)) {
        // 胶囊 Y 按固定 pillH 居中；X 取插值出的视口坐标。
        wormPillPx?.let { p ->
            if (p.w > 0) {
                // The pill is drawn before the LazyRow so the labels sit on top of it.
                Box(
                    modifier = Modifier
                        .offset { IntOffset(p.x, pillPadVPx) }
                        .width(with(density) { p.w.toDp() })
                        .height(pillH)
                        .background(tokens.primary, RoundedCornerShape(20.dp))
                )
            }
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth().height(rowH),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            itemsIndexed(
                items = categories,
                key = { _, c -> c.id },
            ) { idx, category ->
                val selectedFrac = (1f - abs(carouselPosition - idx)).coerceIn(0f, 1f)
                Box(
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { onCategorySelected(category.id) }
                        .height(rowH)
                        .padding(horizontal = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    WrapText(
                        text = category.name,
                        color = lerp(palette.subTitle, Color.White, selectedFrac),
                        fontSize = 14.sp,
                        fontWeight = lerp(FontWeight.Medium, FontWeight.Bold, selectedFrac),
                    )
                }
            }
        }
    }
}

// One category label: a single line that keeps its natural width, so the pill can measure it.
@Composable
private fun WrapText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight,
) {
    Text(
        text = text,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        maxLines = 1,
        softWrap = false,
    )
}

// Scrolls so the item at [index] sits in the viewport centre, jumping to it first when it is not visible.
private suspend fun LazyListState.slowCenterToItem(
    index: Int,
    durationMillis: Int = DISCOVER_LIST_CENTER_ANIMATION_MS
) {
    val viewportWidth = layoutInfo.viewportEndOffset
    // Nothing is laid out yet, so there is nothing to centre against.
    if (viewportWidth <= 0) return
    val hasTarget = layoutInfo.visibleItemsInfo.any { it.index == index }
    if (!hasTarget) {
        scrollToItem(index)
        // Waits about one frame so layoutInfo reflects the jump before the offset is measured;
        // otherwise the target may still be missing and the call returns early.
        delay(16)
    }
    val offset = computeCenteringOffsetPx(index) ?: return
    // Offsets within 2px are skipped to avoid a needless animation.
    if (kotlin.math.abs(offset) <= 2) return

    animateScrollBy(
        value = offset.toFloat(),
        animationSpec = tween(
            durationMillis = durationMillis,
            easing = FastOutSlowInEasing
        )
    )
}

private fun androidx.compose.foundation.lazy.LazyListState.computeCenteringOffsetPx(index: Int): Int? {
    val target = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
    val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
    val targetCenter = target.offset + (target.size / 2)
    // Positive means scroll forward. Viewport 0..1000 (centre 500), item at 600 with size 200
    // (centre 700) gives 200.
    return targetCenter - viewportCenter
}

@Composable
fun rememberDiscoverBackgroundBrush(tokens: SleepTokens): Brush {
    return remember(tokens) {
        Brush.verticalGradient(
            colors = listOf(
                tokens.surface0,
                tokens.surface0
            )
        )
    }
}

// The module page: an optional category selector above a horizontal pager with one page per
// category, plus a random-combination button for the white-noise module.
@Composable
private fun ModulePage(
    module: DiscoverModule,
    state: DiscoverModuleState,
    palette: DiscoverPalette,
    playingWhiteNoiseIds: Set<Long> = emptySet(),
    pausedWhiteNoiseIds: Set<Long> = emptySet(),
    showVipLock: Boolean = false,
    loadingWhiteNoiseIds: Set<Long> = emptySet(),
    loadingMixIds: Set<Long> = emptySet(),
    isRandomCombining: Boolean = false,
    onRandomCombination: () -> Unit = {},
    showCategories: Boolean = true,
    onCategorySelected: (Int) -> Unit,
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
        selectedPage = selectedIndex,
        onSettledPageChanged = { index ->
            val category = categories.getOrNull(index) ?: return@rememberDiscoverPagerState
            if (category.id != state.selectedCategoryId) onCategorySelected(category.id)
        }
    )

    Column(modifier = Modifier.fillMaxSize()) {
        if (showCategories) {
            // Tapping the category that is already selected is ignored.
            CategorySelector(
                categories = categories,
                pagerState = pagerState,
                palette = palette,
                onCategorySelected = { id ->
                    if (id != state.selectedCategoryId) onCategorySelected(id)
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
                ModulePagerPage(
                    categories = categories,
                    state = state,
                    module = module,
                    playingWhiteNoiseIds = playingWhiteNoiseIds,
                    pausedWhiteNoiseIds = pausedWhiteNoiseIds,
                    loadingWhiteNoiseIds = loadingWhiteNoiseIds,
                    onClickItem = onCardClick,
                    palette = palette,
                    showVipLock = showVipLock,
                    loadingMixIds = loadingMixIds
                ).invoke(this, page)
            }
            if (module == DiscoverModule.WhiteNoise) {
                // The button is only enabled while nothing is loading and no white noise loads.
                RandomCombinationFab(
                    loading = isRandomCombining,
                    enabled = !isRandomCombining && loadingWhiteNoiseIds.isEmpty(),
                    onClick = onRandomCombination,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 16.dp)
                )
            }
        }
    }
}

@Composable
fun CategoryText(
    text: String,
    selectedProgress: Float,
    palette: DiscoverPalette,
    onClick: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    val unselectedColor = palette.title.copy(alpha = 0.45f)
    val selectedColor = tokens.onPrimary
    // Clamped because lerp extrapolates past the two colours for fractions outside 0..1.
    val textColor = lerpColor(unselectedColor, selectedColor, selectedProgress.coerceIn(0f, 1f))
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .defaultMinSize(minHeight = 44.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.SemiBold
            ),
            maxLines = 1
        )
    }
}

@Composable
private fun WormTabBar(
    modifier: Modifier = Modifier,
    tabs: List<String>,
    pagerState: PagerState,
    selectedColor: Color,
    unselectedColor: Color,
    indicatorColor: Color,
    compact: Boolean = false,
    selectedTextScale: Float = 1f,
    onTabSelected: (Int) -> Unit
) {
    val density = LocalDensity.current
    val gap = 24.dp
    val dotSize = 4.dp
    val indicatorVerticalInset = 2.dp
    val tabMinHeight = 18.dp
    val indicatorHeight = 6.dp
    val indicatorHorizontalInset = 14.dp
    val currentOffset = abs(pagerState.currentPageOffsetFraction).coerceIn(0f, 1f)
    val tabMinHeightPx = with(density) { tabMinHeight.toPx() }
    val indicatorHorizontalInsetPx = with(density) { indicatorHorizontalInset.toPx() }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SubcomposeLayout(
            modifier = Modifier.wrapContentWidth()
        ) { constraints ->
            val itemConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            val gapPx = with(density) { gap.toPx() }.roundToInt()
            // Continuous pager position, so text colour and size follow a drag between pages
            // instead of jumping when currentPage changes.
            val pageFloat = pagerState.currentPage + pagerState.currentPageOffsetFraction

            val textPlaceables = buildList(tabs.size) {
                tabs.forEachIndexed { index, item ->
                    val selectedProgress = tabProgress(pageFloat, index)
                    // Squared so colour and size only pick up close to the selected tab.
                    val textColor = lerpColor(
                        start = unselectedColor,
                        stop = selectedColor,
                        fraction = selectedProgress * selectedProgress
                    )
                    val baseFontSize = (if (compact) 18 else 22).sp
                    val textScale = lerp(
                        start = 1f,
                        stop = selectedTextScale,
                        fraction = selectedProgress * selectedProgress
                    )
                    // With compact false, a scale of 1.2 and progress 1, this gives 22 × 1.2 =
                    // 26.4 sp.
                    val fontSize = (baseFontSize.value * textScale).sp
                    add(
                        subcompose("tab_$index") {
                            Box(
                                modifier = Modifier
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = { onTabSelected(index) }
                                    )
                                    .padding(vertical = if (compact) 4.dp else 8.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = item,
                                    color = textColor,
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.SemiBold,
                                        fontSize = fontSize
                                    ),
                                    softWrap = false,
                                    maxLines = 1
                                )
                            }
                        }.first().measure(itemConstraints)
                    )
                }
            }

            // Each tab's centre x, taken before the gap is added. With widths 40 and 60 px and a
            // 24 px gap, the centres are 20 and 94 and xCursor ends at 148.
            val tabCenterXs = IntArray(textPlaceables.size)

            var xCursor = 0
            var rowHeight = 0
            textPlaceables.forEachIndexed { index, placeable ->
                tabCenterXs[index] = xCursor + (placeable.width / 2)
                xCursor += placeable.width + gapPx
                rowHeight = maxOf(rowHeight, placeable.height)
            }

            // Drops the trailing gap after the last tab, so the example row is 124 px wide. With
            // no tabs the width stays 0 instead of going negative.
            val wrappedWidth = if (textPlaceables.isEmpty()) {
                0
            } else {
                (xCursor - gapPx).coerceAtLeast(0)
            }
            val tabRowWidth = wrappedWidth
            val tabRowHeight = rowHeight

            layout(tabRowWidth, tabRowHeight) {
                textPlaceables.forEachIndexed { index, placeable ->
                    val textY = ((tabRowHeight - placeable.height) / 2)
                    placeable.placeRelative(
                        x = ((tabCenterXs[index]) - (placeable.width / 2)),
                        y = textY
                    )
                }
            }
        }
    }
}

/**
 * Gives 1 at the tab's own page and falls linearly to 0 one page away. For example, pageFloat 1.25
 * gives index 1 0.75, index 2 0.25 and index 0 0.
 */
fun tabProgress(pageFloat: Float, index: Int): Float {
    val offset = abs(pageFloat - index).coerceIn(0f, 1f)
    return 1f - offset
}

/**
 * Interpolates each channel linearly. The fraction is not clamped here, so callers keep it within
 * 0..1.
 */
private fun lerpColor(start: Color, stop: Color, fraction: Float): Color {
    return Color(
        red = lerp(start.red, stop.red, fraction),
        green = lerp(start.green, stop.green, fraction),
        blue = lerp(start.blue, stop.blue, fraction),
        alpha = lerp(start.alpha, stop.alpha, fraction)
    )
}
