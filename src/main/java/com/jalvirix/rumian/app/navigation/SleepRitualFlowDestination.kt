/*
 * Hosts one step of the sleep ritual flow, reading the step index from the entry and wiring the
 * screen's callbacks to the shared navigation helpers that open a ritual timer, a breathing
 * session or sleep record setup.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualFlowRoute

/**
 * Holds only the controller; each invocation builds fresh callbacks, so the class keeps no
 * per-entry state.
 */
internal class SleepRitualFlowDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Negative indices clamp to 0, so -2 becomes step 0; a missing bundle or key also yields
        // step 0.
        val stepIndex = backStackEntry.arguments?.getInt("stepIndex")?.coerceAtLeast(0) ?: 0
        // Both the timer and breathing replace the flow route (popUpRoute), unlike the ritual home
        // entry. Finishing the ritual leads on to sleep record setup.
        SleepRitualFlowRoute(
            stepIndex = stepIndex,
            onOpenTimer = { index ->
                navigateToRitualTimer(
                    navController = navController,
                    stepIndex = index,
                    popUpRoute = AppRoute.SleepRitualFlow.route,
                )
            },
            onOpenBreathing = { patternId, durationMinutes, index, nextIndex ->
                navigateToRitualBreathing(
                    navController = navController,
                    patternId = patternId,
                    durationMinutes = durationMinutes,
                    ritualStepIndex = index,
                    ritualNextStepIndex = nextIndex,
                    popUpRoute = AppRoute.SleepRitualFlow.route,
                )
            },
            onFinish = {
                navigateToSleepRecordSetupAfterRitual(navController)
            },
        )
    }
}
