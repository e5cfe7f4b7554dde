/*
 * Renders the play history screen for a back-stack entry, handing PlayHistoryRoute the
 * NavHostController and a back callback.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.history.PlayHistoryRoute

@Suppress("ktlint:standard:function-naming")
class PlayHistoryDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // onBack pops this entry, returning to whichever destination opened play history.
        PlayHistoryRoute(
            navController = navController,
            onBack = { navController.popBackStack() },
        )
    }
}
