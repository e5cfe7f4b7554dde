/*
 * Maps each emitted list of cached favorite entities to UI items through the view model's mapper
 * and writes them into its UI state, replacing the whole item list on every emission.
 */
package com.jalvirix.rumian.feature.favorite

import com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class CachedFavoritesCollector(
    private val model: FavoriteViewModel
) : FlowCollector<List<FavoriteCacheEntity>> {
    override suspend fun emit(value: List<FavoriteCacheEntity>) {
        val mapped = value.map { with(model) { it.toFavoriteItemUi() } }
        // Once hasListReady is true it stays true, and a non-empty list clears emptyType while an
        // empty list keeps the previous one.
        model._uiState.update { current ->
            current.copy(
                items = mapped,
                hasListReady = current.hasListReady || mapped.isNotEmpty(),
                emptyType = if (mapped.isNotEmpty()) null else current.emptyType
            )
        }
    }
}
