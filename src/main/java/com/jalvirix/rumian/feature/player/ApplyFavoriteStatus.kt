/*
 * Stores the given favorite flag in the view model's favorite state.
 */
package com.jalvirix.rumian.feature.player

internal fun PlayerViewModel.applyFavoriteStatus(isFavorited: Boolean) {
    _isFavorited.value = isFavorited
}
