/*
 * Copies the given favorite flag into the detail screen's UI state, leaving other fields
 * unchanged.
 */
package com.jalvirix.rumian.feature.meditation

import kotlinx.coroutines.flow.update

internal suspend fun MeditationDetailViewModel.onFavoriteStatusChanged(
    isFavorite: Boolean
) {
    _uiState.update {
        it.copy(isFavorite = isFavorite)
    }
}
