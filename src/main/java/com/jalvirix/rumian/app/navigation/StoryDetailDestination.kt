/*
 * Shows a story's detail screen for the id read from the back-stack arguments; back pops the
 * stack.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.story.StoryDetailRoute

/** 故事详情。 */
internal class StoryDetailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: androidx.compose.animation.AnimatedContentScope,
        backStackEntry: androidx.navigation.NavBackStackEntry
    ) {
        // Absent arguments or a missing id give 0L rather than null; for example, an entry with no
        // id reaches StoryDetailRoute with storyId 0.
        val id = backStackEntry.arguments?.getLong("id") ?: 0L
        StoryDetailRoute(
            navController = navController,
            storyId = id,
            onBack = { navController.popBackStack() }
        )
    }
}
