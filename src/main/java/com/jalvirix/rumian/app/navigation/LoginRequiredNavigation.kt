/*
 * Opens the login-required destination, whose route is built from the member-pay route, and pops
 * member pay off the back stack together with its own entry.
 */
package com.jalvirix.rumian.app.navigation

import androidx.navigation.NavHostController

internal class LoginRequiredNavigation(private val navController: NavHostController) {
    fun navigate() {
        navController.navigate(AppRoute.LoginRequired.createRoute(AppRoute.MemberPay.route)) {
            popUpTo(AppRoute.MemberPay.route) { inclusive = true }
            launchSingleTop = true
        }
    }
}
