/*
 * Forwards a category's loaded story collections to applyStories unchanged, with no filtering
 * here.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity

private fun DiscoverViewModel.onStoriesLoaded(categoryId: Int, list: List<ContentCollectionEntity>) {
    applyStories(categoryId, list)
}
