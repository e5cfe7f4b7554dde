/*
 * Renders the playlist screen for a back-stack entry, handing PlaylistRoute the NavHostController
 * and a back callback.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.playlist.list.PlaylistRoute

@Suppress("ktlint:standard:function-naming")
class PlaylistDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // onBack pops this entry, returning to whichever destination opened the playlist list.
        PlaylistRoute(
            navController = navController,
            onBack = { navController.popBackStack() },
        )
    }
}
