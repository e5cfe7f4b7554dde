/*
 * Turns each emitted cache list into UI items and writes them into the view model's state,
 * replacing the shown items on every emission.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.core.database.entity.PlayHistoryCacheEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class PlayHistoryCachedItemsCollector(
    private val viewModel: PlayHistoryViewModel,
) : FlowCollector<List<PlayHistoryCacheEntity>> {
    override suspend fun emit(value: List<PlayHistoryCacheEntity>) {
        val cachedItems = value.map { with(viewModel) { it.toPlayHistoryItemUi() } }
        // hasListReady stays true once set, even if a later list is empty, and emptyType is
        // cleared only when items arrive.
        viewModel._uiState.update { state ->
            state.copy(
                items = cachedItems,
                hasListReady = state.hasListReady || cachedItems.isNotEmpty(),
                emptyType = if (cachedItems.isEmpty()) state.emptyType else null,
            )
        }
    }
}
