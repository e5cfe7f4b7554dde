package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

@Composable
private fun SearchLoading() {
    // Colour comes from the current sleep tokens, so the indicator follows whichever theme is
    // provided above this composable.
    val tokens = LocalSleepTokens.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        LoadingIndicator(color = tokens.primary, dotSize = 8.dp, spacing = 6.dp)
    }
}

// Builds the empty-result state that names the tab in which the keyword found nothing.
private fun searchEmptyState(keyword: String, tab: SearchTab): EmptyStateUi {
    // The when has no else branch, so adding a SearchTab value will not compile until it is given
    // a display name here.
    val tabName = when (tab) {
        SearchTab.All -> "综合"
        SearchTab.Sound -> "白噪音"
        SearchTab.CombinationSound -> "组合音"
        SearchTab.Meditation -> "冥想"
        SearchTab.Story -> "故事"
        SearchTab.Breathing -> "呼吸"
    }
    return EmptyStateUi(
        illustration = AppIcons.noData,
        title = "“$keyword”在${tabName}中暂无结果",
        subtitle = "换个关键词试试",
    )
}
