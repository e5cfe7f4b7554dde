package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualHomeRoute

internal class SleepRitualHomeDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Setup opens single-top so repeated taps add no duplicate entry. Both ritual starts pass
        // no popUpRoute, so the navigation helpers' defaults apply, unlike the flow screen.
        SleepRitualHomeRoute(
            onBack = { navController.popBackStack() },
            onOpenSetup = { navController.navigateSingleTop(AppRoute.SleepRitualSetup.route) },
            onStartCustomChain = { index -> navigateToRitualTimer(navController, index) },
            onStartBreathing = { patternId, durationMinutes, stepIndex, nextStepIndex ->
                navigateToRitualBreathing(
                    navController = navController,
                    patternId = patternId,
                    durationMinutes = durationMinutes,
                    ritualStepIndex = stepIndex,
                    ritualNextStepIndex = nextStepIndex,
                )
            },
        )
    }
}
