/*
 * Builds the Discover tab. DiscoverRoot collects the view model's state, sends a load-status event
 * whenever the selected tabs change, and passes state and callbacks into the stateless
 * DiscoverScreen. DiscoverScreen draws a top bar with the app tab row, then a spinner, an
 * error-and-retry panel, or the content slot, depending on the inject status. The content slot
 * shows either the mark-read page or SoundPrimaryPage, which pairs a worm tab bar with a
 * horizontal pager that has one page per sound tab. Tab clicks and pager swipes come back only as
 * SelectSoundTab events, so the view model state stays the single source of the selected tab.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.ui.theme.localSleepTokens
import org.koin.androidx.compose.koinViewModel

// DiscoverRoot — the app's "发现" tab. Hosts the primary tabs and the
// loading / error / content states.
@Composable
fun DiscoverRoot(
    modifier: Modifier = Modifier,
    navigateToTab: (AppTab) -> Unit = {},
    viewModel: DiscoverViewModel = koinViewModel(),
) {
    // The collection is lifecycle-aware, and every recomposition below reads this one snapshot of
    // the UI state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val detailTabs = DiscoverPrimaryTab.entries
    val soundTabs = state.soundTabs

    // indexOf gives -1 when the selected sound tab is missing from the list, so this falls back to
    // the first tab. For example, a missing selection gives 0. If soundTabs is empty, getOrNull(0)
    // returns null and the target below falls back to the primary tab.
    val initialSoundIndex = soundTabs.indexOf(state.selectedSoundTab).coerceAtLeast(0)
    // Mark load status when the selected primary tab or sound tab changes.
    LaunchedEffect(state.selectedPrimaryTab, state.selectedSoundTab) {
        // The effect is keyed on both selections, so it runs once on first composition and again
        // whenever either selection changes.
        viewModel.onEvent(DiscoverUiEvent.MarkLoadStatus)
    }

    DiscoverScreen(
        state = state,
        tabs = detailTabs,
        labelFor = { it.label },
        navigateToTab = navigateToTab,
        onTabSelected = { index ->
            detailTabs.getOrNull(index)?.let(viewModel::selectPrimaryTab)
        },
        onRetry = viewModel::retry,
        modifier = modifier,
    ) {
        // When MarkRead is selected, the target is that tab. Otherwise it is the resolved sound
        // tab. The content key maps a sound tab to its module and leaves any other target as it
        // is.
        SleepSectionPager(
            targetState = if (state.selectedPrimaryTab == DiscoverPrimaryTab.MarkRead) state.selectedPrimaryTab
            else soundTabs.getOrNull(initialSoundIndex) ?: state.selectedPrimaryTab,
            label = "discover-primary-tabs",
            modifier = Modifier.fillMaxSize(),
            contentKey = { target -> (target as? DiscoverSoundTab)?.module ?: target },
        ) { target ->
            when {
                // The else branch below also shows the mark-read page, so any target that is
                // neither MarkRead nor a sound tab still renders something.
                target == DiscoverPrimaryTab.MarkRead -> MarkReadPage(onClickMarkRead = viewModel::clickMarkRead)
                target is DiscoverSoundTab -> SoundPrimaryPage(
                    state = state,
                    palette = state.palette ?: localSleepTokens.current.let { it.discoverPaletteFor(it) },
                    playingWhiteNoiseIds = state.localPlaybackIds,
                    pausedWhiteNoiseIds = state.pausedWhiteNoiseIds,
                    loadingWhiteNoiseIds = state.loadingWhiteNoiseIds,
                    loadingMixIds = state.loadingMixIds,
                    onEvent = viewModel::onEvent,
                )
                else -> MarkReadPage(onClickMarkRead = viewModel::clickMarkRead)
            }
        }
    }
}

// ── Stateless screen ────────────────────────────────────────────────────────

@Composable
fun DiscoverScreen(
    state: DiscoverUiState,
    tabs: List<DiscoverPrimaryTab>,
    labelFor: (DiscoverPrimaryTab) -> String,
    navigateToTab: (AppTab) -> Unit,
    onTabSelected: (Int) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val tokens = localSleepTokens.current
    val defaultPaletteFor = tokens.discoverPaletteFor

    // The result is -1 when the selected primary tab is not in tabs. isContent is then false, and
    // the Content branch renders an empty AnimatedContent.
    val activeIndex = remember(tabs, state.selectedPrimaryTab) {
        tabs.indexOfFirst { it == state.selectedPrimaryTab }
    }
    val isContent = state.injectStatus == DiscoverInjectStatus.Content && activeIndex >= 0
    val palette = state.palette

    // Discover is moved to the front and the other entries keep their enum order, so discoverIndex
    // below is always 0.
    val appTabs = remember { listOf(AppTab.Discover) + AppTab.entries.filter { it != AppTab.Discover } }
    val discoverIndex = appTabs.indexOf(AppTab.Discover)
    val tabRow = @Composable {
        AppTabRow(
            tabs = appTabs,
            activeIndex = discoverIndex,
            palette = palette,
            onTabSelected = { index -> appTabs.getOrNull(index)?.takeIf { it != AppTab.Discover }?.let(navigateToTab) },
        )
    }

    // Control fields — coming from palette or default
    val tabBand = palette?.tabBand ?: defaultPaletteFor(tokens).tabBand
    val barTitle = palette?.title ?: tokens.text

    Surface(
        modifier = modifier.fillMaxSize(),
        color = Color.Transparent,
        shape = RectangleShape,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            AppTopBar(
                tabBarSlot = tabRow,
                modifier = Modifier.padding(top = 8.dp),
                capsuleBand = tabBand,
                sectionTitle = stringResource(R.string.discover_title),
                titleColor = barTitle,
                iconTint = barTitle,
                bandAlpha = 1f
            )

            // The spinner uses the theme's primary colour, whatever the state palette is.
            val indicator = localSleepTokens.current.primary

            when (state.injectStatus) {
                DiscoverInjectStatus.Loading -> Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularRingSpinner(color = indicator, size = 44.dp)
                }

                DiscoverInjectStatus.Error -> Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    ErrorRetry(
                        title = if (state.isOffline) stringResource(R.string.network_error)
                        else stringResource(R.string.discover_load_failed),
                        subtitle = stringResource(R.string.community_error_hint),
                        didRespond = false,
                        palette = SleepCommunityPalette(
                            title = tokens.text,
                            textBody = tokens.textSub,
                            hint = tokens.textHint,
                            cardFill = tokens.iconBgDefault,
                            cardBorder = tokens.iconBgDefault,
                            cardText = tokens.text,
                            cardStroke = tokens.textHint,
                            iconTint = tokens.primary,
                        ),
                        onClickRetry = onRetry,
                    )
                }

                DiscoverInjectStatus.Content -> Box(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    // The transition runs when readiness flips. While not ready, the slot stays
                    // blank.
                    AnimatedContent(
                        targetState = isContent,
                        label = "discover-inject-status",
                        modifier = Modifier.fillMaxSize(),
                    ) { ready ->
                        if (ready) content()
                    }
                }
            }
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
    // This uses the same -1-to-0 fallback as DiscoverRoot, so the pager starts on the first page
    // when the selection is absent.
    val initialIndex = soundTabs.indexOf(state.selectedSoundTab).coerceAtLeast(0)
    // The callback sends SelectSoundTab only when the page maps to a tab other than the current
    // selection. Settling on the page that is already selected therefore emits nothing. Because
    // state is a key, the lambda is rebuilt whenever the state changes.
    val onPageSelected = remember(soundTabs, state, onEvent) {
        { index: Int ->
            val tab = soundTabs.getOrNull(index)
            if (tab != null && tab != state.selectedSoundTab) {
                onEvent(DiscoverUiEvent.SelectSoundTab(tab))
            }
        }
    }
    // The pager state receives the page count, the starting page and the selection callback.
    val pagerState = rememberDiscoverPagerState(soundTabs.size, initialIndex, onPageSelected)

    Column(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 4.dp),
        ) {
            val indicatorColor = localSleepTokens.current.primary
            // Tab clicks follow the same rule as pager selection, ignoring out-of-range indexes
            // and the tab that is already selected.
            val onTabClick = remember(soundTabs, state, onEvent) {
                { index: Int ->
                    val tab = soundTabs.getOrNull(index)
                    if (tab != null && tab != state.selectedSoundTab) {
                        onEvent(DiscoverUiEvent.SelectSoundTab(tab))
                    }
                }
            }
            // The arguments are positional. The unselected label colour is the title colour at 45%
            // alpha.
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

        // Pages are keyed by tab name, so a page keeps its identity if the tab list is reordered.
        // The remember is keyed on soundTabs so the lambda never indexes a stale list.
        val pageKey = remember(soundTabs) { { index: Int -> soundTabs[index].name } }
        // A beyondViewportPageCount of 0 composes only the visible pages, and the fling snaps at
        // most one page from the current one.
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
            // A module with no entry in moduleStates gets a default DiscoverModuleState, so a page
            // can render before its data arrives.
            val moduleState = state.moduleStates[module] ?: DiscoverModuleState()
            val onRandomCombination = remember(onEvent) {
                { onEvent(DiscoverUiEvent.ClickRandomCombination) }
            }
            // These lambdas are remembered per module and onEvent, so each page keeps stable
            // callbacks across recompositions.
            val onCategorySelected = remember(onEvent, module) {
                { index: Int -> onEvent(DiscoverUiEvent.SelectCategory(module, index)) }
            }
            val onCardClick = remember(onEvent, module) {
                { card: DiscoverCard -> onEvent(DiscoverUiEvent.ClickItem(module, card.id, card.routeKey)) }
            }
            // The boolean flag is true for every module except WhiteNoise when the user is not
            // VIP. The loading set is the union of per-item and random-combination loading ids,
            // and the random-combining flag can be true only on the WhiteNoise page.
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
