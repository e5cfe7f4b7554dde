/*
 * Hosts the breathing setup screen, handing it the optional pattern id from the entry and wiring
 * its actions to navigation. Back pops, and a pattern name opens a tag search. Guide settings and
 * a started session are pushed single-top.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.breathing.BreathingSetupRoute
import com.jalvirix.rumian.feature.content.navigateToSearchByTagName

internal class BreathingSetupDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Left nullable, unlike in the session destination, so the setup screen gets null when the
        // argument is absent.
        val requestedPatternId = entry.arguments?.getString("patternId")
        BreathingSetupRoute(
            patternId = requestedPatternId,
            onBack = { navController.popBackStack() },
            onSearchPatternDetail = { patternName -> navController.navigateToSearchByTagName(patternName) },
            onOpenBreathingGuideSettings = {
                navController.navigateSingleTop(AppRoute.BreathingGuideSettings.route)
            },
            onStartSession = { pattern, duration ->
                navController.navigateSingleTop(AppRoute.BreathingSession.createRoute(pattern, duration))
            },
        )
    }
}
