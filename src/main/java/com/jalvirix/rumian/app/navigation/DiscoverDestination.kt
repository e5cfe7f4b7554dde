/*
 * Renders the discover screen for a back-stack entry, passing its optional "tab" string argument
 * and the shared NavHostController to DiscoverRoute.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.discover.DiscoverRoute

@Suppress("ktlint:standard:function-naming")
class DiscoverDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // This is null when the entry has no arguments or no "tab" key, and DiscoverRoute then
        // gets a null initial tab.
        val tab = backStackEntry.arguments?.getString("tab")
        DiscoverRoute(navController = navController, initialTab = tab)
    }
}
