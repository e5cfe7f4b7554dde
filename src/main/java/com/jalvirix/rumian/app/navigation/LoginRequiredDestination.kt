/*
 * Login screen for routes that need a signed-in user. A successful login continues to the route in
 * the entry's redirect argument. Entering as a guest steps back, or opens Home when nothing can be
 * popped.
 */
package com.jalvirix.rumian.app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.auth.LoginRoute

internal class LoginRequiredDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing or empty redirect ends up as an empty string, which the next line replaces
        // with Home.
        val redirect = backStackEntry.arguments?.getString("redirect")
            ?.let(Uri::decode)
            .orEmpty()
        val nextDestination = redirect.ifBlank { AppRoute.Home.route }
        LoginRoute(
            onLoginSuccess = {
                navController.navigate(nextDestination) {
                    // The inclusive pop drops the login entry, so going back from the target does
                    // not reopen login.
                    popUpTo(AppRoute.LoginRequired.route) {
                        inclusive = true
                    }
                    launchSingleTop = true
                }
            },
            onEnterAsGuest = {
                if (!navController.popBackStack()) {
                    navController.navigate(AppRoute.Home.route) {
                        launchSingleTop = true
                    }
                }
            },
            onUserAgreementClick = { navController.navigateSingleTop(AppRoute.UserAgreement.route) },
            onPrivacyPolicyClick = { navController.navigateSingleTop(AppRoute.PrivacyPolicy.route) },
        )
    }
}
