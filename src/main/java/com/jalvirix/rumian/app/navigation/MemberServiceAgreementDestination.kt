/*
 * Shows the member service agreement screen, whose only callback pops the back stack and returns
 * to whichever entry opened it.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.membership.MemberServiceAgreementScreen

/** 会员服务协议。 */
internal class MemberServiceAgreementDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER")
        animatedVisibilityScope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER")
        backStackEntry: NavBackStackEntry
    ) {
        // Neither the transition scope nor the back-stack entry is used, so the suppressed
        // warnings cover both and nothing is read from the arguments.
        MemberServiceAgreementScreen { navController.popBackStack() }
    }
}
