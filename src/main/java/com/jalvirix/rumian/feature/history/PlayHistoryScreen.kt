/*
 * Renders a play-history page with a top bar holding a clear action, category tabs bound to a
 * horizontal pager, and one list per category filtered from the single item list in the state.
 * Selection flows both ways: a pager page change is reported upward as an OnSelectCategory event,
 * and a changed selectedCategory in the state animates the pager to match. Until hasListReady is
 * true a skeleton replaces the pager; after that, an overlay covers empty pages with error,
 * no-history or empty-category content. Each row's active and loading flags come from matching the
 * item against the current-playing and action-loading fields of the state. Clearing goes through a
 * confirm dialog before OnClearHistory is sent.
 */
package com.jalvirix.rumian.feature.history

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.PlayableListSkeleton
import com.jalvirix.rumian.core.ui.components.SleepConfirmDialog
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.SleepTopBarTextAction
import com.jalvirix.rumian.core.ui.components.SleepPagerCategoryTabs
import com.jalvirix.rumian.core.ui.components.SleepPlayableListItem
import com.jalvirix.rumian.core.ui.components.SleepSoundChipData
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Holds only the clear-dialog flag locally; category selection, items and playback state all come
 * from state, and user actions leave through onEvent, onClickItem and onBack.
 */
@Composable
fun PlayHistoryScreen(
    state: PlayHistoryUiState,
    onBack: () -> Unit,
    onClickItem: (PlayHistoryItemUi) -> Unit,
    onEvent: (PlayHistoryUiEvent) -> Unit
) {
    val colors = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val iconSizes = LocalSleepIconSizes.current
    RememberSystemBarStyle(SystemBarState.default(colors.bg1))

    // The values() order fixes page indices: page i always shows categories[i], so the tabs, the
    // pager keys and itemsFor all depend on this one list.
    val categories = remember { PlayHistoryCategory.values().toList() }
    val scope = rememberCoroutineScope()
    var showClearDialog by remember { mutableStateOf(false) }
    // indexOf returns -1 when selectedCategory is not in the list, and coerceAtLeast(0) turns that
    // into the first page instead of an invalid index.
    val selectedIndex = categories.indexOf(state.selectedCategory).coerceAtLeast(0)
    // initialPage is read only when the pager state is first created; later selection changes
    // reach the pager through the LaunchedEffect keyed on selectedIndex.
    val pagerState = rememberPagerState(
        initialPage = selectedIndex,
        pageCount = { categories.size }
    )
    // The page collector outlives recompositions, so it reads the latest state.
    val latestState by rememberUpdatedState(state)

    // Runs for the lifetime of the pager state and emits each distinct currentPage value, whether
    // it came from a drag, a tab tap or the sync effect below.
    LaunchedEffect(categories, pagerState) {
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page ->
                val category = categories.getOrNull(page) ?: return@collect
                // Skipping a page that already matches the state avoids echoing back a selection
                // that came from the state through the sync effect.
                if (category != latestState.selectedCategory) {
                    onEvent(
                        PlayHistoryUiEvent.OnSelectCategory(
                            category
                        )
                    )
                }
            }
    }

    // Moves the pager when selectedCategory changes from outside. Nothing happens while the user
    // is scrolling, so a drag is not interrupted, and the effect runs again only when
    // selectedIndex changes.
    LaunchedEffect(selectedIndex) {
        if (pagerState.currentPage != selectedIndex && !pagerState.isScrollInProgress) {
            pagerState.animateScrollToPage(
                page = selectedIndex,
                animationSpec = tween(
                    durationMillis = 520,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }

    // Follows the pager rather than the state, so the overlay reflects the visible page before the
    // selection event comes back; selectedCategory is used only if currentPage is out of range.
    val displayedCategory = categories.getOrNull(pagerState.currentPage)
        ?: state.selectedCategory
    val displayedItems = remember(
        state.items,
        displayedCategory
    ) { state.itemsFor(displayedCategory) }

    // Branch order matters: no overlay while loading or when the visible page has items; a
    // state-supplied emptyType is used only when the whole list is empty; otherwise the
    // category-empty message is shown. Example: the only items have targetType 3 and the
    // SoundScene page is visible, so the last branch applies.
    val emptyUi = when {
        !state.hasListReady -> null

        displayedItems.isNotEmpty() -> null

        state.items.isEmpty() && state.emptyType != null ->
            state.emptyType?.toEmptyStateUi()

        state.items.isEmpty() ->
            EmptyStateUi(
                iconRes = AppIcons.noData,
                title = "暂无播放历史",
                desc = "你还没有播放过内容"
            )

        else ->
            EmptyStateUi(
                iconRes = AppIcons.noData,
                title = "暂无内容",
                desc = "该分类下暂无内容"
            )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg1),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The clear action is enabled whenever any item exists, whichever category is
            // displayed, since clearing acts on the whole list.
            SleepPageTopBar(
                title = "播放历史",
                onBack = onBack,
                actions = {
                    SleepTopBarTextAction(
                        text = "清空",
                        onClick = { showClearDialog = true },
                        enabled = state.items.isNotEmpty()
                    )
                }
            )

            SleepPagerCategoryTabs(
                titles = categories.map { it.label },
                pagerState = pagerState,
                onTabClick = { page ->
                    if (page != pagerState.currentPage) {
                        // animateScrollToPage suspends, so it runs in the screen's coroutine
                        // scope; the resulting category event comes from the page collector, not
                        // from the tap itself.
                        scope.launch {
                            pagerState.animateScrollToPage(
                                page = page,
                                animationSpec = tween(
                                    durationMillis = 520,
                                    easing = FastOutSlowInEasing
                                )
                            )
                        }
                    }
                },
                pillColor = colors.primary,
                selectedTextColor = colors.onPrimary
            )

            // While loading, the pager is not composed at all, so the pager state keeps its page
            // but no list is built.
            if (!state.hasListReady) {
                PlayableListSkeleton(
                    modifier = Modifier.fillMaxSize(),
                    values = PaddingValues(
                        start = spacing.pageHorizontal,
                        top = spacing.sm,
                        end = spacing.pageHorizontal,
                        bottom = spacing.contentBottom
                    ),
                    count = 8,
                    rowVerticalPadding = spacing.md,
                    leadingWidth = iconSizes.prominent,
                    textStartPadding = spacing.md,
                    titleSpacing = spacing.xxs,
                    showTrailingPill = true
                )
            } else {

                // atMost(1) limits a fling to the adjacent page, so a fast swipe cannot skip over
                // a category.
                val pagerFling = PagerDefaults.flingBehavior(
                    state = pagerState,
                    pagerSnapDistance = PagerSnapDistance.atMost(1)
                )

                // beyondViewportPageCount = 1 also composes the neighbouring pages so their lists
                // exist during a swipe, and keying by enum name ties each page's state to its
                // category.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = 1,
                    flingBehavior = pagerFling,
                    key = { page -> categories[page].name }
                ) { page ->
                    val pageItems = remember(
                        state.items,
                        page
                    ) { state.itemsFor(categories[page]) }

                    // An empty page composes nothing here; the overlay drawn after the Column
                    // covers that case when this page is the displayed one.
                    if (pageItems.isNotEmpty()) {
                        PlayHistoryListContent(
                            items = pageItems,
                            state = state,
                            onClickItem = onClickItem
                        )
                    }
                }
            }
        }

        // Placed last in the Box so it is drawn above the top bar, tabs and pager.
        emptyUi?.let {
            PageStateOverlay(
                state = it
            )
        }
    }

    // The flag is reset before onEvent, so the dialog closes whatever the clear then does.
    SleepConfirmDialog(
        visible = showClearDialog,
        title = "清空播放历史？",
        onDismiss = { showClearDialog = false },
        onConfirm = {
            showClearDialog = false
            onEvent(PlayHistoryUiEvent.OnClearHistory)
        },
        confirmText = "清空",
    ) {
        Text(
            text = "所有分类的播放记录都会被删除。",
            color = colors.textWeak,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * All returns the list unfiltered; the other categories filter by targetType, and targetType 4 is
 * split between Meditation and Story by contentType 1 or 2. The three filters are disjoint, and an
 * item matching none, such as targetType 4 with contentType 3, appears only under All.
 */
private fun PlayHistoryUiState.itemsFor(category: PlayHistoryCategory): List<PlayHistoryItemUi> {
    return when (category) {
        PlayHistoryCategory.All -> items
        PlayHistoryCategory.SoundScene -> items.filter {
            it.targetType == 1 ||
                    it.targetType == 5 ||
                    it.targetType == 6
        }

        PlayHistoryCategory.Meditation -> items.filter {
            it.targetType == 2 ||
                    (it.targetType == 4 && it.contentType == 1)
        }

        PlayHistoryCategory.Story -> items.filter {
            it.targetType == 3 ||
                    (it.targetType == 4 && it.contentType == 2)
        }
    }
}

/**
 * Maps each empty type to its overlay content; NO_DATA gives the same content as the screen's own
 * no-history branch.
 */
private fun PlayHistoryEmptyType.toEmptyStateUi(): EmptyStateUi {
    return when (this) {
        PlayHistoryEmptyType.NETWORK_ERROR -> {
            EmptyStateUi(
                iconRes = AppIcons.networkError,
                title = "网络异常",
                desc = "当前网络不可用，请检查网络后重试"
            )
        }

        PlayHistoryEmptyType.SERVER_MAINTENANCE -> {
            EmptyStateUi(
                iconRes = AppIcons.serverMaintenance,
                title = "服务器维护中",
                desc = "当前服务暂不可用，请稍后再试"
            )
        }

        PlayHistoryEmptyType.NO_DATA -> {
            EmptyStateUi(
                iconRes = AppIcons.noData,
                title = "暂无播放历史",
                desc = "你还没有播放过内容"
            )
        }
    }
}

/**
 * Receives the already filtered page items plus the full state, which it needs for the
 * current-playing and action-loading fields of every row.
 */
@Composable
private fun PlayHistoryListContent(
    items: List<PlayHistoryItemUi>,
    state: PlayHistoryUiState,
    onClickItem: (PlayHistoryItemUi) -> Unit
) {
    val spacing = LocalSleepSpacing.current
    val horizontalPadding = spacing.pageHorizontal
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = horizontalPadding,
            top = spacing.sm,
            end = horizontalPadding,
            bottom = spacing.contentBottom
        )
    ) {
        // The key joins historyId, targetType, targetId and contentType, so entries for one target
        // stay distinct when their historyIds differ; LazyColumn rejects duplicate keys, so this
        // combination must be unique within a page.
        itemsIndexed(
            items = items,
            key = { _, item ->
                "${item.historyId}_" +
                        "${item.targetType}_" +
                        "${item.targetId}_" +
                        "${item.contentType}"
            }
        ) { index, item ->
            val isCurrent = item.isCurrentPlaying(
                currentTargetType = state.currentPlayingTargetType,
                currentTargetId = state.currentPlayingTargetId,
                currentContentType = state.currentPlayingContentType,
                currentTempMixHistoryId = state.currentPlayingTempMixHistoryId
            )

            val isLoading = item.isActionLoading(
                actionLoading = state.isActionLoading,
                actionHistoryId = state.actionLoadingHistoryId,
                actionTargetType = state.actionLoadingTargetType,
                actionTargetId = state.actionLoadingTargetId,
                actionContentType = state.actionLoadingContentType
            )

            // Rows are numbered from 1. isPlaying also requires that something is playing and that
            // this row is not loading, so a loading row never shows as playing.
            SleepPlayableListItem(
                index = index + 1,
                title = item.title,
                subtitle = item.subtitle,
                soundChips = item.toSleepSoundChips(),
                isActive = isCurrent,
                isLoading = isLoading,
                isPlaying = isCurrent && state.isAnyPlaying && !isLoading,
                onClick = {
                    onClickItem(item)
                }
            )
        }
    }
}

/**
 * Adds up to three chips in slot order, skipping any slot whose name is null or blank; icon codes
 * are passed along as they are.
 */
private fun PlayHistoryItemUi.toSleepSoundChips(): List<SleepSoundChipData> {
    return buildList {
        if (!sound1Name.isNullOrBlank()) {
            add(
                SleepSoundChipData(
                    iconCode = sound1IconCode,
                    name = sound1Name
                )
            )
        }

        if (!sound2Name.isNullOrBlank()) {
            add(
                SleepSoundChipData(
                    iconCode = sound2IconCode,
                    name = sound2Name
                )
            )
        }

        if (!sound3Name.isNullOrBlank()) {
            add(
                SleepSoundChipData(
                    iconCode = sound3IconCode,
                    name = sound3Name
                )
            )
        }
    }
}

/**
 * For targetType 4 the type, id and content type must all match; for other types except 6, type
 * and id must match. A null targetId never matches on those paths, so such rows are never marked
 * current.
 */
private fun PlayHistoryItemUi.isCurrentPlaying(
    currentTargetType: Int?,
    currentTargetId: Long?,
    currentContentType: Int?,
    currentTempMixHistoryId: Long?
): Boolean {
    return when (targetType) {
        4 -> {
            currentTargetType == 4 &&
                    targetId != null &&
                    currentTargetId == targetId &&
                    contentType == currentContentType
        }

        // Temporary mixes are matched by their history record.
        6 -> {
            // Neither targetId nor the current target type is consulted for these rows.
            currentTempMixHistoryId == historyId
        }

        else -> {
            currentTargetType == targetType &&
                    targetId != null &&
                    currentTargetId == targetId
        }
    }
}

/**
 * Returns false unless an action is loading. A non-null actionHistoryId takes priority and matches
 * by historyId alone; otherwise type and id must match, with content type also required for
 * targetType 4. Example: actionHistoryId null, actionTargetType 2, actionTargetId 7 marks every
 * type-2 row with targetId 7, whichever history entry it belongs to.
 */
private fun PlayHistoryItemUi.isActionLoading(
    actionLoading: Boolean,
    actionHistoryId: Long?,
    actionTargetType: Int?,
    actionTargetId: Long?,
    actionContentType: Int?
): Boolean {
    if (!actionLoading) {
        return false
    }

    if (actionHistoryId != null) {
        return historyId == actionHistoryId
    }

    if (actionTargetType == null) {
        return false
    }

    if (targetType != actionTargetType) {
        return false
    }

    return when (targetType) {
        4 -> {
            targetId != null &&
                    actionTargetId == targetId &&
                    actionContentType == contentType
        }

        // Rows of targetType 6 can only be matched through actionHistoryId, which is checked
        // above.
        6 -> {
            false
        }

        else -> {
            targetId != null &&
                    actionTargetId == targetId
        }
    }
}
