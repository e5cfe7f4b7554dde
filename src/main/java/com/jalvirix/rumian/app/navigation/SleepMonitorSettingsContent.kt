/*
 * Shows the sleep monitor settings screen as a navigation destination. Its back action pops the
 * stack, and its second action opens sleep optimization through the shared navigateSingleTop
 * helper.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.SleepMonitorSettingsRoute

class SleepMonitorSettingsContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Optimization gets the fixed route string, while the report screens get routes built with
        // createRoute.
        SleepMonitorSettingsRoute(
            onBack = { navController.popBackStack() },
            onOpenSleepOptimization = {
                navigateSingleTop(navController, AppRoute.SleepOptimization.route)
            }
        )
    }
}
