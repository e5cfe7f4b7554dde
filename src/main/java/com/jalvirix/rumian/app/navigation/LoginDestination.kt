/*
 * Renders the login screen and turns its four callbacks into navigation. Guest entry and
 * successful login both go to Home, while the agreement and privacy links open their pages on top
 * of login.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.auth.LoginRoute

@Suppress("ktlint:standard:function-naming")
class LoginDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        LoginRoute(
            onEnterAsGuest = {
                navController.navigate(AppRoute.Home.route) {
                    // Popping up to and including Login means back from Home leaves the app flow
                    // instead of reopening the login screen.
                    popUpTo(AppRoute.Login.route) { inclusive = true }
                    // Prevents a second Home copy when Home is already on top.
                    launchSingleTop = true
                }
            },
            onLoginSuccess = {
                navController.navigate(AppRoute.Home.route) {
                    popUpTo(AppRoute.Login.route) { inclusive = true }
                    launchSingleTop = true
                }
            },
            onUserAgreementClick = {
                navController.navigateSingleTop(AppRoute.UserAgreement.route)
            },
            onPrivacyPolicyClick = {
                navController.navigateSingleTop(AppRoute.PrivacyPolicy.route)
            },
        )
    }
}
