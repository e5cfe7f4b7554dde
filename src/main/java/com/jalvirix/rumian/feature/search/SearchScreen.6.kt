package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.theme.localSleepTokens

private fun LazyListScope.searchResultListContent(
    list: List<SearchResultUi>,
    hasMore: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
    selectionEnabled: Boolean,
    selectedKeys: Set<String>,
    expandedKeys: Set<String>,
    pinnedKeys: Set<String>,
    onItemClick: (SearchResultUi) -> Unit,
) {
    // stableKey must be unique within list, since the lazy list rejects duplicate keys.
    items(list, key = { it.stableKey }) { result ->
        SearchResultItem(result, selectionEnabled, selectedKeys, expandedKeys, pinnedKeys, onItemClick)
    }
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
    // No trailing row is emitted once there are no more pages.
    if (!hasMore) return
    item(key = "load_more") {
        // Keyed on itemCount and loadingMore, so the effect reruns whenever a page lands or a load
        // ends, and requests again while this row stays composed.
        LaunchedEffect(itemCount, loadingMore, hasMore) {
            // Never requests for an empty list or while a load is in flight.
            if (hasMore && !loadingMore && itemCount > 0) onLoadMore()
        }
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (loadingMore) {
                LoadingIndicator(Modifier, localSleepTokens.current.primary, 7.dp, 5.dp)
            }
        }
    }
}
