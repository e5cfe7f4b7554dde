/*
 * Shows the list of sleep reports as a navigation destination. Back pops the stack, and tapping an
 * item builds that report's route from its id and navigates there through navigateSingleTop.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.report.SleepReportListRoute

class SleepReportListContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SleepReportListRoute(
            onBack = { navController.popBackStack() },
            onItemClick = { reportId ->
                navigateSingleTop(navController, AppRoute.SleepReport.createRoute(reportId))
            }
        )
    }
}
