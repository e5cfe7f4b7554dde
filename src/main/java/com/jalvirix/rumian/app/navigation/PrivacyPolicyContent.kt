/*
 * Shows the privacy policy screen as a navigation destination and wires its back action to the
 * navigation controller.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.auth.PrivacyPolicyScreen

class PrivacyPolicyContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // popBackStack removes only the top entry, and its Boolean result is ignored here.
        PrivacyPolicyScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
