/*
 * Shows a meditation's detail screen for the id read from the back-stack arguments, with a back
 * callback that pops the stack.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** 止语详情。 */
internal class MeditationDetailDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: androidx.compose.animation.AnimatedContentScope,
        backStackEntry: androidx.navigation.NavBackStackEntry
    ) {
        // Null arguments and a missing id both give 0L, so the route always receives a number and
        // never null.
        val id = backStackEntry.arguments?.getLong("id") ?: 0L
        com.jalvirix.rumian.feature.meditation.MeditationDetailRoute(
            navController = navController,
            meditationId = id,
            onBack = { navController.popBackStack() }
        )
    }
}
