/*
 * Renders the search screen, reading optional keyword, tag and content-type arguments from the
 * back-stack entry and normalizing absent values before passing them to SearchRoute.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.search.SearchRoute

@Suppress("ktlint:standard:function-naming")
class SearchDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val keyword = (backStackEntry.arguments?.getString("keyword") ?: "").orEmpty()
        // A missing tag id reads as 0L; takeIf below turns 0 or negatives into null, so 7 passes
        // as 7 and 0 as null.
        val tagId = (backStackEntry.arguments?.getLong("tagId") ?: 0L)
        val tagName = (backStackEntry.arguments?.getString("tagName") ?: "").orEmpty()
        // Content type follows the same rule: 3 stays 3, while 0 or any negative becomes null.
        val contentType = (backStackEntry.arguments?.getInt("contentType") ?: 0).let { v -> if (v > 0) v else null }
        SearchRoute(
            navController = navController,
            initialKeyword = keyword,
            initialTagId = tagId.takeIf { it > 0 },
            initialTagName = tagName,
            initialContentType = contentType,
            onBack = { navController.popBackStack() },
        )
    }
}
