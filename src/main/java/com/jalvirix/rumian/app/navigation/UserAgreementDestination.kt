/*
 * Shows the user agreement screen as a navigation destination; its only action, back, pops the
 * entry off the stack, and the scope and entry go unused.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.auth.UserAgreementScreen

internal class UserAgreementDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        UserAgreementScreen(onBack = { navController.popBackStack() })
    }
}
