/*
 * Renders the favorites screen for a back-stack entry, handing FavoriteRoute the NavHostController
 * and a back callback.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.favorite.FavoriteRoute

@Suppress("ktlint:standard:function-naming")
class FavoriteDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // onBack pops the current entry, which returns to whichever destination pushed favorites
        // onto the stack.
        FavoriteRoute(
            navController = navController,
            onBack = { navController.popBackStack() },
        )
    }
}
