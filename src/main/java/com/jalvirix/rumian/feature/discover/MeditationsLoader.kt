/*
 * Passes a category's loaded meditation collections straight to applyMeditations, with no
 * filtering or reordering.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity

private fun DiscoverViewModel.onMeditationsLoaded(categoryId: Int, list: List<ContentCollectionEntity>) {
    applyMeditations(categoryId, list)
}
