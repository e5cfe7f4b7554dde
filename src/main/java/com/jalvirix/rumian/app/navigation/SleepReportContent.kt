/*
 * Shows one sleep report. It reads the report id from the back stack entry's arguments and passes
 * it on with a back action that pops the stack.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.report.SleepReportRoute

class SleepReportContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // If arguments is null, the fallback gives 0L, and Bundle.getLong also returns 0L when the
        // key is missing.
        val reportId = backStackEntry.arguments?.getLong("reportId") ?: 0L
        SleepReportRoute(
            reportId = reportId,
            onBack = { navController.popBackStack() }
        )
    }
}
