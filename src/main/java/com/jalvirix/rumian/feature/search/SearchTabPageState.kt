/*
 * Per-tab search paging state, defaulting to an unloaded tab at page 0 with 20 items per page and
 * more assumed.
 */
package com.jalvirix.rumian.feature.search

data class SearchTabPageState(
    val items: List<SearchResultUi> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val errorMessage: String? = null,
    val pageNum: Int = 0,
    val pageSize: Int = 20,
    val hasMore: Boolean = true,
    val initialized: Boolean = false,
)
