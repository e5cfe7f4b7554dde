/*
 * Opens a breathing session either on its own or as one step of the sleep ritual, after clamping
 * and defaulting the entry arguments. In ritual mode, finishing either replaces this session with
 * the next ritual step or, when it was the last step, moves on to sleep record setup.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.breathing.BreathingSessionRoute

internal class BreathingSessionDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val patternId = entry.arguments?.getString("patternId").orEmpty().ifBlank { "box" }
        // Clamped to 1..60, so 90 becomes 60; a key missing from the bundle reads as 0 and becomes
        // 1, and no bundle at all gives 6.
        val durationMinutes = entry.arguments?.getInt("durationMinutes")?.coerceIn(1, 60) ?: 6
        val fromRitual = entry.arguments?.getBoolean("fromRitual") ?: false
        // -1 means no ritual step, and it is passed on only when fromRitual is true.
        val ritualStepIndex = entry.arguments?.getInt("ritualStepIndex") ?: -1
        val ritualNextStepIndex = entry.arguments?.getInt("ritualNextStepIndex") ?: -1
        BreathingSessionRoute(
            patternId = patternId,
            durationMinutes = durationMinutes,
            ritualStepIndex = if (fromRitual) ritualStepIndex else -1,
            onBack = { navController.popBackStack() },
            onCompleted = if (!fromRitual) {
                null
            } else {
                {
                    if (ritualNextStepIndex >= 0) {
                        navigateReplacing(
                            navController = navController,
                            popUpRoute = AppRoute.BreathingSession.route,
                            route = AppRoute.SleepRitualFlow.createRoute(ritualNextStepIndex),
                        )
                    } else {
                        navigateToSleepRecordSetupAfterRitual(navController)
                    }
                }
            },
            // The ritual is complete when this session is its last step.
            canCompleteRitualStep = fromRitual && ritualNextStepIndex < 0,
        )
    }
}
