/*
 * Collects integer positions and maps each to a category by index, raising SelectCategory only
 * when that category differs from the selection in the state captured at construction.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import com.jalvirix.rumian.feature.discover.DiscoverCategory
import kotlinx.coroutines.flow.FlowCollector

private class CategorySelectionCollector(
    private val categories: List<DiscoverCategory>,
    private val state: SleepAssistantUiState,
    private val onEvent: (SleepAssistantUiEvent) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Indices outside the category list are dropped silently.
        val tab = categories.getOrNull(value) ?: return
        if (tab.id != state.selectedCategoryId) {
            onEvent(SleepAssistantUiEvent.SelectCategory(tab.id))
        }
    }
}
