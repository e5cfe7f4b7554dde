/*
 * Builds a tag-search route from a tag chip or a bare name and opens it with single-top
 * navigation. Names are trimmed first, and a blank name causes no navigation.
 */
package com.jalvirix.rumian.feature.content

import androidx.navigation.NavController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop

fun NavController.navigateToSearchByTag(
    tag: ContentTagChipUi,
    contentType: Int,
) {
    val tagName = tag.name.trim()
    if (tagName.isBlank()) return

    // Only positive ids identify a tag; otherwise search by name.
    val route = tag.id
        ?.takeIf { it > 0L }
        ?.let { tagId ->
            AppRoute.Search.createTagRoute(
                tagId = tagId,
                tagName = tagName,
                contentType = contentType,
            )
        }
        ?: AppRoute.Search.createTagNameRoute(tagName)

    navigateSingleTop(route)
}

fun NavController.navigateToSearchByTagName(tagName: String) {
    val normalized = tagName.trim()
    if (normalized.isBlank()) return
    navigateSingleTop(AppRoute.Search.createTagNameRoute(normalized))
}
