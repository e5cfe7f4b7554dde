/*
 * Builds an image reference for a recommendation item's cover, choosing its id and resource type
 * from the content type.
 */
package com.jalvirix.rumian.feature.home

import com.jalvirix.rumian.core.ui.image.ImageResourceRef

fun HomeRecommendItemUi.toImageResourceRef(): ImageResourceRef? {
    val objectId = when (contentType) {
        1, 2, 3 -> contentId
        // Type 4 uses its parent's id, so an item with no parent gets 0 and returns null below.
        4 -> parentContentId ?: 0L
        else -> 0L
    }
    if (objectId <= 0L) {
        return null
    }
    val objectType = when (contentType) {
        1 -> "combination_cover"
        2, 3, 4 -> "content_cover"
        else -> return null
    }
    return ImageResourceRef(
        resourceType = objectType,
        resourceId = objectId,
        0,
        rawForLegacy = cover
    )
}
