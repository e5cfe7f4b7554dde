package com.jalvirix.rumian.feature.search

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

// The search screen: top bar, then either the history list or the tab pager,
// with an empty-state overlay on top when there is nothing to show.
@Composable
fun SearchScreen(
    state: SearchUiState,
    onEvent: (SearchUiEvent) -> Unit,
    onBack: () -> Unit
) {
    val tokens = LocalSleepTokens.current
    // Rebuilt only when the surface colour changes, so the system bar style is not reapplied on
    // every recomposition.
    val systemBarState =
        remember(tokens.surface0) {
            SystemBarState.default(tokens.surface0)
        }
    RememberSystemBarStyle(systemBarState)
    val focusManager = LocalFocusManager.current
    val tabs = state.tabs
    // indexOf gives -1 when the selected tab is not in the list, so it is clamped to 0 to keep the
    // pager's initial page valid.
    val selectedTabIndex = tabs.indexOf(state.selectedTab).coerceAtLeast(0)
    val coroutineScope = rememberCoroutineScope()
    val pagerState = rememberPagerState(
        initialPage = selectedTabIndex,
        pageCount = { tabs.size }
    )

    // Moves the pager to a tab selected from state. It skips the move if the pager is already
    // there or a drag or animation is running, so it doesn't fight the user's gesture.
    LaunchedEffect(selectedTabIndex) {
        if (pagerState.currentPage != selectedTabIndex && !pagerState.isScrollInProgress) {
            pagerState.animateScrollToPage(
                page = selectedTabIndex,
                animationSpec = tween(520, easing = FastOutSlowInEasing)
            )
        }
    }

    // Reports swipes back as SelectTab only when the page differs from state, which stops a loop
    // with the effect above. Keying on tabs and selectedTab restarts the collector so it never
    // compares against stale values.
    LaunchedEffect(pagerState, tabs, state.selectedTab) {
        snapshotFlow { pagerState.currentPage }
            .collect { page ->
                val tab = tabs.getOrNull(page) ?: return@collect
                if (tab != state.selectedTab) {
                    onEvent(SearchUiEvent.SelectTab(tab))
                }
            }
    }

    // Follows the visible page rather than state, so the overlay matches what is on screen
    // mid-swipe. It falls back to selectedTab when the pager index is out of range, for example
    // when there are no tabs.
    val activeTab = tabs.getOrNull(pagerState.currentPage) ?: state.selectedTab
    val activePageState = state.pageState(activeTab)
    // Order matters. Empty history wins first, then history or a first load with no items shows no
    // overlay. An error only shows when there are no items to keep on screen.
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

    // Emits the event even when the tab is not in the list, and only animates when the page is
    // valid and different.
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

    Box(modifier = Modifier
        .fillMaxSize()
        .background(tokens.surface0)) {
        // Only the top inset is applied here. imePadding keeps the pager and history above the
        // keyboard.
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
            // Focus is cleared before submitting so the keyboard hides.
            SearchTopBar(
                keyword = state.query,
                onKeywordChange = { onEvent(SearchUiEvent.QueryChanged(it)) },
                onClearKeyword = { onEvent(SearchUiEvent.QueryChanged("")) },
                onSearch = {
                    focusManager.clearFocus()
                    onEvent(SearchUiEvent.SubmitSearch)
                },
                onBack = onBack
            )

            // Empty history renders nothing here; the overlay below supplies the empty state.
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
                SearchTabs(
                    tabs = tabs,
                    pagerState = pagerState,
                    onSelectTab = ::selectTab
                )

                // One neighbouring page is kept composed for smooth swipes, and a fling never
                // moves more than one page.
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
        // Retry is offered only when the active page has an error message.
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
