/*
 * Renders the profile detail screen for a back-stack entry by passing only the NavHostController
 * to ProfileDetailRoute; no entry arguments are read and no back callback is supplied.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.profile.ProfileDetailRoute

@Suppress("ktlint:standard:function-naming")
class ProfileDetailDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ProfileDetailRoute(navController = navController)
    }
}
