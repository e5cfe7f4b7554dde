/*
 * Asks for more items only when more exist, none are loading, and the list is non-empty.
 */
package com.jalvirix.rumian.feature.search

internal suspend fun loadMoreIfNeeded(
    hasMore: Boolean,
    loadingMore: Boolean,
    itemCount: Int,
    onLoadMore: () -> Unit,
) {
    if (!hasMore || loadingMore || itemCount <= 0) return
    onLoadMore()
}
