package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualFlowRoute

internal class SleepRitualFlowDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A negative or missing stepIndex becomes 0, so -2 starts the flow at its first step.
        val stepIndex = backStackEntry.arguments?.getInt("stepIndex")?.coerceAtLeast(0) ?: 0
        // Both breathing screens get the flow route as fallbackRoute, unlike the ritual home
        // entry. Finishing the ritual leads on to sleep record setup.
        SleepRitualFlowRoute(
            initialStepIndex = stepIndex,
            onOpenFullScreenBreathing = { index ->
                navController.navigateToRitualTimer(
                    stepIndex = index,
                    fallbackRoute = AppRoute.SleepRitualFlow.route,
                )
            },
            onOpenBreathingStep = { patternId, durationMinutes, nextIndex, totalSteps ->
                navController.navigateToRitualBreathing(
                    patternId = patternId,
                    durationMinutes = durationMinutes,
                    nextIndex = nextIndex,
                    totalSteps = totalSteps,
                    fallbackRoute = AppRoute.SleepRitualFlow.route,
                )
            },
            onOpenSleepAssistant = {
                navController.navigateToSleepRecordSetupAfterRitual()
            },
        )
    }
}
