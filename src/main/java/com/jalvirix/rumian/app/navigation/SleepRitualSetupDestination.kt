/*
 * Renders the sleep ritual setup screen for a back-stack entry without reading its arguments; the
 * screen's only navigation callback pops the controller's back stack to leave it.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualSetupRoute

internal class SleepRitualSetupDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        SleepRitualSetupRoute(onBack = { navController.popBackStack() })
    }
}
