/*
 * Shows the topic detail screen with the controller and a back callback that pops the stack.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.topic.TopicDetailRoute

/** 主题详情。 */
internal class TopicDetailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: androidx.compose.animation.AnimatedContentScope,
        backStackEntry: androidx.navigation.NavBackStackEntry
    ) {
        // No topic id is read from the back-stack entry here; the route gets only the controller
        // and the callback.
        TopicDetailRoute(
            navController = navController,
            onBack = { navController.popBackStack() }
        )
    }
}
