/*
 * Copies the favorite flag into the UI state, keeping every other field unchanged.
 */
package com.jalvirix.rumian.feature.story

import kotlinx.coroutines.flow.update

internal suspend fun StoryDetailViewModel.applyFavoriteStatus(isFavorite: Boolean) {
    _uiState.update { it.copy(isFavorite = isFavorite) }
}
