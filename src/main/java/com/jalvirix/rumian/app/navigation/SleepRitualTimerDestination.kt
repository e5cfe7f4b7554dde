/*
 * Hosts a timed step of the sleep ritual, chosen by the step index argument. The screen decides
 * what follows: another timer step, a breathing step, or finishing, which goes to sleep record
 * setup. The timer and breathing transitions both receive this timer route, which the breathing
 * one takes as its popUpRoute.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualTimerRoute

internal class SleepRitualTimerDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A negative index is raised to 0, and a missing argument bundle also starts at step 0.
        val stepIndex = entry.arguments?.getInt("stepIndex")?.coerceAtLeast(0) ?: 0
        val path = AppRoute.SleepRitualTimer.route
        SleepRitualTimerRoute(
            stepIndex = stepIndex,
            onBack = { navController.popBackStack() },
            onNavigateToRitualTimer = { next -> navigateToRitualTimer(navController, next, path) },
            onNavigateToBreathing = { patternId, durationMinutes, breathingStepIndex, nextStepIndex ->
                navigateToRitualBreathing(
                    navController = navController,
                    patternId = patternId,
                    durationMinutes = durationMinutes,
                    ritualStepIndex = breathingStepIndex,
                    ritualNextStepIndex = nextStepIndex,
                    popUpRoute = path,
                )
            },
            onFinish = { navigateToSleepRecordSetupAfterRitual(navController) },
        )
    }
}
