/*
 * Shows the home screen for this destination, giving HomeRoute the shared NavHostController so the
 * screen can navigate onward itself.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.home.HomeRoute

/** 首页。 */
internal class HomeDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER")
        animatedVisibilityScope: androidx.compose.animation.AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER")
        backStackEntry: androidx.navigation.NavBackStackEntry
    ) {
        // The transition scope and back-stack entry are both ignored; only the controller reaches
        // the route.
        HomeRoute(navController = navController)
    }
}
