package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.CardGridSkeleton
import com.jalvirix.rumian.core.ui.components.CompactIconGridSkeleton
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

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
            subtitle = "当前模块暂无可展示内容",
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
private fun DiscoverLoadingState(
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
            contentPadding = PaddingValues(16.dp, 10.dp, 16.dp, 16.dp),
            itemCount = 6,
            columns = 2,
            horizontalSpacing = 12.dp,
            verticalSpacing = 12.dp,
            cornerRadius = 14.dp,
            aspectRatio = 1f,
            includeGlassEdges = false,
            includeTitle = false,
            baseColor = skeletonBase,
            highlightColor = skeletonHighlight,
        )
        DiscoverModule.WhiteNoise -> CompactIconGridSkeleton(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 20.dp, 16.dp, 16.dp),
            itemCount = 12,
            columns = 4,
            horizontalSpacing = 16.dp,
            verticalSpacing = 16.dp,
            itemWidth = 48.dp,
            itemHeight = 80.dp,
            baseColor = skeletonBase,
            highlightColor = skeletonHighlight,
        )
        DiscoverModule.Meditation,
        DiscoverModule.Breathing,
        -> CardGridSkeleton(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 10.dp, 16.dp, 16.dp),
            itemCount = 6,
            columns = 2,
            horizontalSpacing = 15.dp,
            verticalSpacing = 15.dp,
            cornerRadius = 12.dp,
            aspectRatio = 1f,
            includeGlassEdges = true,
            includeTitle = true,
            titleTopPadding = 8.dp,
            titleWidth = 14.dp,
            titleHeight = 3.dp,
            titleCornerRadius = 11.dp,
            baseColor = skeletonBase,
            highlightColor = skeletonHighlight,
        )
        DiscoverModule.Story -> CardGridSkeleton(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 10.dp, 16.dp, 16.dp),
            itemCount = 6,
            columns = 2,
            horizontalSpacing = 15.dp,
            verticalSpacing = 15.dp,
            cornerRadius = 12.dp,
            aspectRatio = 0.75f,
            includeGlassEdges = false,
            includeTitle = false,
            baseColor = skeletonBase,
            highlightColor = skeletonHighlight,
        )
    }
}

private fun DiscoverEmptyType.toEmptyStateUi(): EmptyStateUi = when (this) {
    DiscoverEmptyType.NETWORK_ERROR -> EmptyStateUi(
        iconRes = AppIcons.networkError,
        title = "网络异常",
        subtitle = "当前网络不可用，请检查网络后重试",
    )
    DiscoverEmptyType.SERVER_MAINTENANCE -> EmptyStateUi(
        iconRes = AppIcons.serverMaintenance,
        title = "服务器维护中",
        subtitle = "当前服务暂不可用，请稍后再试",
    )
    DiscoverEmptyType.NO_DATA -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无发现内容",
        subtitle = "暂时没有可展示的内容",
    )
    DiscoverEmptyType.LOAD_ERROR -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "内容加载失败",
        subtitle = "内容解析或本地写入失败，请稍后重试",
    )
}

private fun DiscoverModule.toEmptyStateUi(): EmptyStateUi = when (this) {
    DiscoverModule.Mix -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无官方推荐",
        subtitle = "该分类下暂无官方推荐内容",
    )
    DiscoverModule.WhiteNoise -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无自由组合",
        subtitle = "该分类下暂无可自由组合的声音",
    )
    DiscoverModule.Meditation -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无冥想内容",
        subtitle = "该分类下暂无冥想练习",
    )
    DiscoverModule.Breathing -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无呼吸练习",
        subtitle = "暂时没有可展示的呼吸练习",
    )
    DiscoverModule.Story -> EmptyStateUi(
        iconRes = AppIcons.noData,
        title = "暂无故事内容",
        subtitle = "该分类下暂无睡眠故事",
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
            state = state,
            titleColor = palette.title,
            mutedColor = palette.title.copy(alpha = 0.5f),
            accentColor = LocalSleepTokens.current.primary,
            flag = false,
            tabScale = 1.16f,
            onTabSelected = onTabSelected,
        )
        DiscoverSearchButton(
            modifier = Modifier.align(Alignment.CenterEnd),
            onClick = onSearchClick,
        )
    }
}
