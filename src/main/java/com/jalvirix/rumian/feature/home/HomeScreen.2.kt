package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.EmptyState
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.RecommendSkeleton
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.home.components.RecommendTopicSection
import kotlin.ranges.coerceIn

@Composable
private fun rememberTopBarRevealProgress(
    listState: LazyListState,
    revealDistance: Dp
): State<Float> {
    val density = LocalDensity.current
    val revealPx = remember(revealDistance, density) {
        // Clamped to at least 1px so the division below never divides by zero when revealDistance
        // is zero or negative.
        with(density) { revealDistance.toPx() }.coerceAtLeast(1f)
    }
    // Keyed on both inputs so a new list state or reveal distance rebuilds the derived state.
    // derivedStateOf only notifies readers when the clamped value changes, not on every scroll
    // pixel.
    return remember(listState, revealPx) {
        derivedStateOf {
            // Once the first item has scrolled out of view, its offset no longer reflects distance
            // travelled, so progress is pinned at full.
            val rawProgress = if (listState.firstVisibleItemIndex == 0) {
                // For example, 48.dp at density 2 gives 96px, and an offset of 48px gives 0.5.
                listState.firstVisibleItemScrollOffset / revealPx
            } else {
                1f
            }
            rawProgress.coerceIn(0f, 1f)
        }
    }
}

private fun homeTopicSubtitle(sectionCode: String): String {
    return ""
}

@Composable
internal fun HomeTopicRecommendSections(
    sections: List<HomeRecommendSectionUi>,
    isLoading: Boolean,
    errorMessage: String?,
    isDarkTheme: Boolean,
    onSectionClick: (HomeRecommendSectionUi) -> Unit,
    onItemClick: (HomeRecommendItemUi) -> Unit
) {
    val tokens = LocalSleepTokens.current
    when {
        // Order matters: while loading or after an error, sections that are already loaded stay on
        // screen. The skeleton and the error state appear only when there is nothing to show.
        isLoading && sections.isEmpty() -> {
            RecommendSkeleton(
                modifier = Modifier.padding(top = 4.dp, bottom = 24.dp),
                sections = 2,
                cards = 3,
                horizontalPadding = HomeDimens.pageH,
                showHeader = true
            )
        }

        !errorMessage.isNullOrBlank() && sections.isEmpty() -> {
            HomeRecommendState(
                ui = errorMessage.toHomeRecommendErrorEmptyStateUi()
            )
        }

        sections.isEmpty() -> {
            HomeRecommendState(
                ui = EmptyStateUi(
                    icon = AppIcons.noData,
                    title = "暂无专题推荐",
                    subtitle = "暂时没有适合当前时间段的推荐内容"
                )
            )
        }

        else -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                sections.forEachIndexed { index, section ->
                    RecommendTopicSection(
                        section = section,
                        isDarkTheme = isDarkTheme,
                        titleColor = tokens.textStrong,
                        metaColor = tokens.textWeak,
                        tagBg = tokens.textStrong.copy(alpha = 0.08f),
                        subtitle = homeTopicSubtitle(section.sectionCode),
                        onMoreClick = { onSectionClick(section) },
                        onItemClick = onItemClick
                    )
                    // Gap between sections, none after the last one
                    if (index < sections.lastIndex) {
                        Spacer(Modifier.height(30.dp))
                    }
                }
            }
        }
    }
}

private fun String.toHomeRecommendErrorEmptyStateUi(): EmptyStateUi {
    // Any message containing one of these substrings, status codes included, shows the server
    // state. Everything else, including unrelated errors, falls back to the network error.
    val text = trim()
    return if (
        text.contains("服务器") ||
        text.contains("服务") ||
        text.contains("维护") ||
        text.contains("500") ||
        text.contains("502") ||
        text.contains("503")
    ) {
        EmptyStateUi(
            icon = AppIcons.serverMaintenance,
            title = "服务器维护中",
            subtitle = "当前服务暂不可用，请稍后再试"
        )
    } else {
        EmptyStateUi(
            icon = AppIcons.networkError,
            title = "网络异常",
            subtitle = "当前网络不可用，请检查网络后重试"
        )
    }
}

@Composable
private fun HomeRecommendState(ui: EmptyStateUi) {
    val tokens = LocalSleepTokens.current
    EmptyState(
        ui = ui,
        modifier = Modifier
            .fillMaxWidth()
            .height(190.dp),
        iconColor = tokens.textWeak,
        titleColor = tokens.textWeak
    )
}
