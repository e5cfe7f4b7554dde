/*
 * Immutable search screen state holding the query, tabs, per-tab page data, tag-mode details and
 * sound playback sets, with derived flags recomputed from those fields on each read.
 */
package com.jalvirix.rumian.feature.search

data class SearchUiState(
    val query: String = "",
    val selectedTab: SearchTab = SearchTab.All,
    val tabs: List<SearchTab> = SearchTab.values().toList(),
    val histories: List<String> = emptyList(),
    val pageStates: Map<SearchTab, SearchTabPageState> = defaultSearchPageStates(),
    val mode: SearchMode = SearchMode.Keyword,
    val tagId: Long? = null,
    val tagName: String? = null,
    val initialContentType: Int? = null,
    val isVip: Boolean = false,
    val playingSoundIds: Set<Long> = emptySet(),
    val pausedSoundIds: Set<Long> = emptySet(),
    val loadingSoundIds: Set<Long> = emptySet()
) {
    /**
     * Tag mode also needs a positive tagId, so a null or zero id makes the screen behave as
     * keyword search.
     */
    val isTagMode: Boolean
        get() = mode == SearchMode.Tag && (tagId ?: 0L) > 0L

    val showHistory: Boolean
        get() = !isTagMode && isInputEmpty

    val isInputEmpty: Boolean
        get() = query.trim().isEmpty()

    // In tag mode the title is "#<tag name>", falling back to the query when the tag name is blank.
    val resultTitle: String
        get() = if (isTagMode) "#${tagName?.trim().orEmpty().ifBlank { query.trim() }}" else query.trim()

    fun pageState(tab: SearchTab): SearchTabPageState {
        // A tab missing from pageStates gets a fresh default state, which is not stored back into
        // the map.
        return pageStates[tab] ?: SearchTabPageState()
    }
}
