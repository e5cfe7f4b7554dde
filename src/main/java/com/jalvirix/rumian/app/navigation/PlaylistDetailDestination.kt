/*
 * Renders the playlist detail screen for a back-stack entry, passing its playlist id and a back
 * action that pops the navigation stack.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.playlist.detail.PlaylistDetailRoute

internal class PlaylistDetailDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // An absent argument bundle gives 0L, and Bundle.getLong also returns 0 for a missing key.
        val playlistId = backStackEntry.arguments?.getLong("playlistId") ?: 0L
        PlaylistDetailRoute(
            navController = navController,
            playlistId = playlistId,
            onBack = { navController.popBackStack() },
        )
    }
}
