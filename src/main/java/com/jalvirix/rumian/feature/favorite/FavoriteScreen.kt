/*
 * Renders the favorites page: a top bar, category tabs and a horizontal pager with one page per
 * FavoriteCategory, each page listing the favorite items filtered for that category. The pager and
 * state.selectedCategory are kept in step both ways: page changes are reported through onEvent,
 * and a changed selectedCategory animates the pager. Until hasListReady is true a skeleton list
 * replaces the pager. Once ready, an overlay covers the content when the category on screen has no
 * items. Each row's active, loading and playing flags come from matching its target type, id and,
 * for target type 4, content type against the state's playback and pending-action fields.
 */
package com.jalvirix.rumian.feature.favorite

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier

import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.PlayableListSkeleton
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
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

@Composable
fun FavoriteScreen(
    state : FavoriteUiState,
    onBack : () -> Unit,
    onClickItem : (FavoriteItemUi) -> Unit,
    onEvent : (FavoriteUiEvent) -> Unit
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val sizes = LocalSleepIconSizes.current
    val scope = rememberCoroutineScope()

    RememberSystemBarStyle(state = SystemBarState.default(tokens.bg1))

    // The order of the enum entries defines the page indices that the tabs, pager and itemsFor
    // share.
    val categories = remember { FavoriteCategory.entries }
    // indexOf gives -1 for a category not in the list, which falls back to page 0.
    val selectedIndex = categories.indexOf(state.selectedCategory).takeIf { it >= 0 } ?: 0
    // initialPage is only read when the pager state is first created; later changes to
    // selectedIndex are applied by the effect below.
    val pagerState = rememberPagerState(initialPage = selectedIndex, pageCount = { categories.size })
    // The collector below outlives recompositions, so it reads the selected category through this
    // holder rather than a captured value. Comparing against it avoids sending OnSelectCategory
    // for a page the state already shows, such as after the pager has followed an external change.
    val latestSelectedCategory = rememberUpdatedState(state.selectedCategory)
    // Report the pager's current page back as the selected category.
    LaunchedEffect(categories, pagerState) {
        snapshotFlow { pagerState.currentPage }
            .distinctUntilChanged()
            .collect { page ->
                val selected = categories.getOrNull(page) ?: return@collect
                if (selected != latestSelectedCategory.value) {
                    onEvent(FavoriteUiEvent.OnSelectCategory(selected))
                }
            }
    }
    // Follow an externally selected category unless the user is scrolling.
    LaunchedEffect(selectedIndex) {
        // Skipping while a drag or fling is running avoids fighting the user's gesture. When it
        // settles, the page collector reports the new category, and selectedIndex then matches the
        // pager.
        if (pagerState.currentPage != selectedIndex && !pagerState.isScrollInProgress) {
            pagerState.animateScrollToPage(
                page = selectedIndex,
                animationSpec = tween(durationMillis = 520, easing = FastOutSlowInEasing)
            )
        }
    }
    // Follows the pager's page rather than the state, so the empty overlay matches the page on
    // screen before the reported category comes back in state.
    val renderedCategory = categories.getOrNull(pagerState.currentPage) ?: state.selectedCategory
    val currentList = remember(state.items, renderedCategory) { state.itemsFor(renderedCategory) }
    // Chosen only once data is ready. If there are no favorites at all, a set emptyType picks the
    // error-specific message, and otherwise the generic no-favorites message is used. If favorites
    // exist but none fall in this category, a per-category message is used: for example, items
    // holding only targetType 1 give the third message on the Story page.
    val emptyState = if (state.hasListReady && currentList.isEmpty()) {
        when {
            state.items.isEmpty() && state.emptyType != null -> state.emptyType.toEmptyStateUi()
            state.items.isEmpty() -> {
                EmptyStateUi(
                    iconRes = AppIcons.noData,
                    title = "暂无喜欢内容",
                    desc = "你还没有喜欢的内容"
                )
            }
            else -> {
                EmptyStateUi(
                    iconRes = AppIcons.noData,
                    title = "暂无内容",
                    desc = "该分类下暂无内容"
                )
            }
        }
    } else {
        null
    }

    // The Box lets the empty-state overlay draw over the column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.bg1)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal))
        ) {
            SleepPageTopBar(
                title = "我喜欢的",
                onBack = onBack
            )

            SleepPagerCategoryTabs(
                titles = categories.map { it.label },
                pagerState = pagerState,
                pillColor = tokens.primary,
                selectedTextColor = tokens.onPrimary,
                onTabClick = { index ->
                    if (index != pagerState.currentPage) {
                        scope.launch {
                            pagerState.animateScrollToPage(
                                page = index,
                                animationSpec = tween(durationMillis = 520, easing = FastOutSlowInEasing)
                            )
                        }
                    }
                }
            )

            if (!state.hasListReady) {
                // Uses the same padding as the real list so rows line up when the skeleton is
                // swapped out.
                PlayableListSkeleton(
                    modifier = Modifier.fillMaxSize(),
                    values = PaddingValues(
                        start = spacing.pageHorizontal,
                        top = spacing.sm,
                        end = spacing.pageHorizontal,
                        bottom = FavoriteUiSpecs.ListBottomPadding
                    ),
                    count = 8,
                    leadingWidth = sizes.prominent,
                    textStartPadding = spacing.md,
                    titleSpacing = spacing.xxs,
                    showSubtitle = true,
                )
            } else {
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = 1,
                    flingBehavior = PagerDefaults.flingBehavior(
                        state = pagerState,
                        pagerSnapDistance = PagerSnapDistance.atMost(1)
                    ),
                    key = { page -> categories[page].name }
                ) { page ->
                    val category = categories[page]
                    val pageItems = remember(state.items, category) { state.itemsFor(category) }
                    // An empty page draws nothing; the overlay at the Box level supplies the
                    // message.
                    if (pageItems.isNotEmpty()) {
                        FavoriteListContent(
                            list = pageItems,
                            state = state,
                            onClickItem = onClickItem
                        )
                    }
                }
            }
        }

        if (emptyState != null) {
            PageStateOverlay(
                state = emptyState
            )
        }
    }
}

/**
 * All returns every item. SoundScene takes target types 1 and 5. Meditation takes type 2, or type
 * 4 with contentType 1. Story takes type 3, or type 4 with contentType 2. A type 4 item with any
 * other contentType, including null, appears only under All.
 */
private fun FavoriteUiState.itemsFor(category: FavoriteCategory): List<FavoriteItemUi> {
    return when (category) {
        FavoriteCategory.All -> items
        FavoriteCategory.SoundScene -> items.filter { it.targetType == 1 || it.targetType == 5 }
        FavoriteCategory.Meditation -> items.filter { it.targetType == 2 || (it.targetType == 4 && it.contentType == 1) }
        FavoriteCategory.Story -> items.filter { it.targetType == 3 || (it.targetType == 4 && it.contentType == 2) }
    }
}

/**
 * Each error type gets its own icon and text; NO_DATA reuses the generic no-favorites message.
 */
private fun FavoriteEmptyType.toEmptyStateUi(): EmptyStateUi {
    return when (this) {
        FavoriteEmptyType.NETWORK_ERROR -> EmptyStateUi(
            iconRes = AppIcons.networkError,
            title = "网络异常",
            desc = "当前网络不可用，请检查网络后重试"
        )
        FavoriteEmptyType.SERVER_MAINTENANCE -> EmptyStateUi(
            iconRes = AppIcons.serverMaintenance,
            title = "服务器维护中",
            desc = "当前服务暂不可用，请稍后再试"
        )
        FavoriteEmptyType.NO_DATA -> EmptyStateUi(
            iconRes = AppIcons.noData,
            title = "暂无喜欢内容",
            desc = "你还没有喜欢的内容"
        )
    }
}
/**
 * Draws one category's rows, reading the playback and pending-action fields from the shared state.
 */
@Composable
private fun FavoriteListContent(
    list: List<FavoriteItemUi>,
    state: FavoriteUiState,
    onClickItem: (FavoriteItemUi) -> Unit
) {
    val spacing = LocalSleepSpacing.current

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = spacing.pageHorizontal,
            top = spacing.sm,
            end = spacing.pageHorizontal,
            bottom = FavoriteUiSpecs.ListBottomPadding
        )
    ) {
        itemsIndexed(
            items = list,
            key = { _, item ->
                "${item.favoriteId}_${item.targetType}_${item.targetId}_${item.contentType ?: 0}"
            }
        ) { index, item ->
            val isCurrentPlaying = item.isCurrentPlaying(
                currentTargetType = state.currentPlayingTargetType,
                currentTargetId = state.currentPlayingTargetId,
                currentContentType = state.currentPlayingContentType
            )
            val isActionLoading = item.isActionLoading(
                actionLoading = state.isActionLoading,
                actionTargetType = state.actionLoadingTargetType,
                actionTargetId = state.actionLoadingTargetId,
                actionContentType = state.actionLoadingContentType
            )
            // A row shows as playing only if it is the current item, something is playing, and no
            // action is pending on it. An active but paused item stays active without the playing
            // flag.
            val isHighlighted = isCurrentPlaying && state.isAnyPlaying && !isActionLoading

            SleepPlayableListItem(
                index = index + 1,
                title = item.title,
                subtitle = item.subtitle,
                soundChips = item.toSleepSoundChips(),
                isActive = isCurrentPlaying,
                isLoading = isActionLoading,
                isPlaying = isHighlighted,
                onClick = { onClickItem(item) }
            )
        }
    }
}

/**
 * Chips follow slot order, and blank or null names are skipped, giving zero to three chips.
 */
private fun FavoriteItemUi.toSleepSoundChips(): List<SleepSoundChipData> {
    return buildList {
        if (!sound1Name.isNullOrBlank()) add(SleepSoundChipData(sound1IconCode, sound1Name))
        if (!sound2Name.isNullOrBlank()) add(SleepSoundChipData(sound2IconCode, sound2Name))
        if (!sound3Name.isNullOrBlank()) add(SleepSoundChipData(sound3IconCode, sound3Name))
    }
}

private fun FavoriteItemUi.isCurrentPlaying(
    currentTargetType: Int?,
    currentTargetId: Long?,
    currentContentType: Int?
): Boolean {
    // With no current target type or id, no row counts as current.
    if (currentTargetType == null || currentTargetId == null) return false
    if (targetType != currentTargetType) return false
    if (targetId != currentTargetId) return false
    // contentType is compared only for target type 4; for other types, items with the same type
    // and id match whatever their contentType.
    return if (targetType == 4) contentType == currentContentType else true
}

private fun FavoriteItemUi.isActionLoading(
    actionLoading: Boolean,
    actionTargetType: Int?,
    actionTargetId: Long?,
    actionContentType: Int?
): Boolean {
    // Uses the same matching rule as isCurrentPlaying, but only while the action-loading flag is
    // set.
    if (!actionLoading) return false
    if (actionTargetType == null || actionTargetId == null) return false
    if (targetType != actionTargetType) return false
    if (targetId != actionTargetId) return false
    return if (targetType == 4) contentType == actionContentType else true
}
