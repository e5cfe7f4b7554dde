/*
 * Shows the sleep optimization screen as a navigation destination. Its only wired action is back,
 * which pops the top entry off the navigation controller's stack.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.optimization.SleepOptimizationRoute

class SleepOptimizationContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SleepOptimizationRoute(
            onBack = { navController.popBackStack() }
        )
    }
}
