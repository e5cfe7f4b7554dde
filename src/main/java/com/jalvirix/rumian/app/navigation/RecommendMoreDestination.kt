/*
 * Shows the more-recommendations screen, giving it the controller for onward navigation and a back
 * callback that pops the stack.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.recommendation.RecommendMoreRoute

/** 更多推荐。 */
internal class RecommendMoreDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: androidx.compose.animation.AnimatedContentScope,
        backStackEntry: androidx.navigation.NavBackStackEntry
    ) {
        // Nothing is read from the back-stack entry; this route takes no arguments.
        RecommendMoreRoute(
            navController = navController,
            onBack = { navController.popBackStack() }
        )
    }
}
