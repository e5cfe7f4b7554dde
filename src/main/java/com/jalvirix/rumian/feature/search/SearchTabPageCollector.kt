package com.jalvirix.rumian.feature.search

import kotlinx.coroutines.flow.FlowCollector

// Selects the tab matching the pager's current page when it differs from the state.
internal class SearchTabPageCollector<T>(
    private val tabs: List<SearchTab>,
    private val state: SearchUiState,
    private val onEvent: (SearchUiEvent) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Pages with no matching tab are ignored.
        val tab = tabs.getOrNull(value) ?: return
        // Skips the event when the state already holds this tab.
        if (tab != state.selectedTab) {
            onEvent(SearchUiEvent.SelectTab(tab))
        }
    }
}
