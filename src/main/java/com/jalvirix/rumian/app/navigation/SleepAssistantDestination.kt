/*
 * Renders the sleep assistant for a back-stack entry, turning its selectMode and mode arguments
 * into typed values with fallbacks, so a route with a malformed mode still opens the screen.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.sleep.assistant.SleepAssistantRoute

internal class SleepAssistantDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val selectMode = backStackEntry.arguments?.getBoolean("selectMode") ?: false
        val modeStr = backStackEntry.arguments?.getString("mode") ?: "Sleep"
        // valueOf is case-sensitive and throws for any name not in SleepLaunchMode, so runCatching
        // maps, for example, "sleep" to Sleep.
        val launchMode = runCatching { SleepLaunchMode.valueOf(modeStr) }
            .getOrDefault(SleepLaunchMode.Sleep)
        SleepAssistantRoute(navController, selectMode = selectMode, mode = launchMode)
    }
}
