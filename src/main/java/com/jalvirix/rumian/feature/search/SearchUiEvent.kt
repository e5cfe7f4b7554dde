/*
 * User actions sent into search: editing and submitting the query, picking or clearing history,
 * and selecting, retrying, paging or clicking results by tab.
 */
package com.jalvirix.rumian.feature.search

sealed interface SearchUiEvent {
    data class QueryChanged(
        val value: String,
    ) : SearchUiEvent

    data object SubmitSearch : SearchUiEvent

    data class ClickHistory(
        val keyword: String,
    ) : SearchUiEvent

    data object ClearHistory : SearchUiEvent

    data class SelectTab(
        val tab: SearchTab,
    ) : SearchUiEvent

    /**
     * Retry and LoadMore each name the tab they apply to.
     */
    data class Retry(
        val tab: SearchTab,
    ) : SearchUiEvent

    data class LoadMore(
        val tab: SearchTab,
    ) : SearchUiEvent

    data class ClickItem(
        val item: SearchResultUi,
    ) : SearchUiEvent
}
