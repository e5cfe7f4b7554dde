/*
 * Hosts the breathing guide settings screen as a navigation destination whose only action is
 * dismissal.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.breathing.BreathingGuideSettingsRoute

internal class BreathingGuideSettingsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Dismissing pops this entry off the back stack; the scope and entry parameters go unused.
        BreathingGuideSettingsRoute(onDismiss = { navController.popBackStack() })
    }
}
