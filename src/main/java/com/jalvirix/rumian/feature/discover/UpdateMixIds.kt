/*
 * Replaces the whole set of loading mix IDs in the UI state rather than merging into it.
 */
package com.jalvirix.rumian.feature.discover

import kotlinx.coroutines.flow.update

private fun DiscoverViewModel.updateMixIds(
    mixIds: Set<Long>,
) {
    // update retries the copy if another write lands first, so concurrent changes to other fields
    // are kept.
    _uiState.update {
        it.copy(
            loadingMixIds = mixIds
        )
    }
}
