/*
 * Shows the active sleep session and decides where it leads when it ends: a report or home, in
 * both cases removing the sleep destination from the stack. The assistant and the monitor settings
 * are pushed on top, so the session stays beneath them. It also fills SleepRoute's bottom player
 * slot with a floating, always visible player that allows smart sleep.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.bottomplayer.BottomPlayerController
import com.jalvirix.rumian.app.bottomplayer.BottomPlayerPlacement
import com.jalvirix.rumian.feature.sleep.SleepRoute

class SleepRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        SleepRoute(
            onOpenReport = { reportId ->
                navController.navigate(AppRoute.SleepReport.createRoute(reportId)) {
                    // The inclusive pop removes Sleep and anything above it before the report is
                    // pushed, so going back from the report skips the ended session.
                    popUpTo(AppRoute.Sleep.route) { inclusive = true }
                }
            },
            onExitWithoutReport = {
                navController.navigate(AppRoute.Home.route) {
                    popUpTo(AppRoute.Sleep.route) { inclusive = true }
                    // If Home is already on top once Sleep is popped, single top reuses it instead
                    // of stacking a second copy.
                    launchSingleTop = true
                }
            },
            onOpenSleepAssistant = {
                navigateSingleTop(navController, AppRoute.SleepAssistant.createRoute())
            },
            onOpenSleepMonitorSettings = {
                navigateSingleTop(navController, AppRoute.SleepMonitorSettings.route)
            },
            bottomPlayer = { modifier ->
                BottomPlayerController(
                    navController = navController,
                    modifier = modifier,
                    placement = BottomPlayerPlacement.Floating,
                    visible = true,
                    allowSmartSleep = true,
                    timerSheetColors = sleepMonitorTimerSheetColors
                )
            }
        )
    }
}
