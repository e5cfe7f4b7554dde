package com.jalvirix.rumian.feature.discover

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

@Composable
fun DiscoverScreen(
    state: DiscoverUiState,
    onSearchClick: () -> Unit,
    onEvent: (DiscoverUiEvent) -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val isNight = LocalSleepVisuals.current.isNight
    val backgroundBrush = rememberDiscoverBackgroundBrush(tokens = tokens)
    val palette = rememberDiscoverPalette(isNight = isNight)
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
    // The same tab-selection callback is passed here as onDebugStateChange, so page changes
    // reported by the pager state send the same events as header taps.
    val pagerState = rememberDiscoverPagerState(
        primaryTabCount = primaryTabs.size,
        initialPageIndex = initialPageIndex,
        onDebugStateChange = onPageChange,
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
                pagerState = pagerState,
                palette = palette,
                onSearchClick = onSearchClick,
                onPageChange = { targetPage ->
                    val targetPrimaryTab = primaryTabs.getOrNull(targetPage)
                    if (targetPrimaryTab != null && targetPrimaryTab != state.selectedPrimaryTab) {
                        onEvent(DiscoverUiEvent.SelectPrimaryTab(targetPrimaryTab))
                    }
                },
            )

            // Until the list is ready, a skeleton replaces the pager. The pager state already
            // exists, so the header still gets a state to work with.
            if (!state.hasListReady) {
                DiscoverLoadingState(module = loadingSkeletonModule(state))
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
                            playingIds = state.playingWhiteNoiseIds,
                            pausedIds = state.pausedWhiteNoiseIds,
                            loadingIds = state.loadingWhiteNoiseIds,
                            loadingMixIds = state.loadingMixIds,
                            onEvent = onEvent,
                        )

                        DiscoverPrimaryTab.Meditation -> {
                            val module = DiscoverModule.Meditation
                            // If a module has no state yet, an empty default state is rendered
                            // instead of nothing.
                            val moduleState = state.moduleStates[module] ?: DiscoverModuleState()
                            // Users without VIP see only the free items.
                            val showFreeOnly = !state.isVip
                            ModulePage(
                                module = module,
                                state = moduleState,
                                palette = palette,
                                showFreeOnly = showFreeOnly,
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
                            // Breathing has no category selection and no premium section, so
                            // category taps are ignored and every item is shown.
                            ModulePage(
                                module = module,
                                state = moduleState,
                                palette = palette,
                                showPremiumSection = false,
                                showFreeOnly = false,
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
                            val showFreeOnly = !state.isVip
                            ModulePage(
                                module = module,
                                state = moduleState,
                                palette = palette,
                                showFreeOnly = showFreeOnly,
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
