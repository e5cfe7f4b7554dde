/*
 * Hosts the sleep record setup screen, giving it the navigation controller directly and two exits,
 * one to home and one to the sleep screen.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupRoute

internal class SleepRecordSetupDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SleepRecordSetupRoute(
            navController = navController,
            onExit = {
                navController.navigate(AppRoute.Home.route) {
                    // Popping the setup entry itself means back from home does not return here.
                    popUpTo(AppRoute.SleepRecordSetup.route) { inclusive = true }
                    // Single-top avoids stacking a second copy when the target is already on top.
                    launchSingleTop = true
                }
            },
            onNavigateToSleep = {
                navController.navigate(AppRoute.Sleep.route) {
                    popUpTo(AppRoute.SleepRecordSetup.route) { inclusive = true }
                    launchSingleTop = true
                }
            },
        )
    }
}
