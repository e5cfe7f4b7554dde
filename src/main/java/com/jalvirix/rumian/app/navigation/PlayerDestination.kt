/*
 * Opens the player for a content type and id taken from the back-stack arguments, with an optional
 * playlist and start index. Back pops the stack. The login callback rebuilds this player route
 * from the same values for navigateToLoginRequired, and the membership callback goes through
 * navigateSingleTop to member pay.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvirix.rumian.feature.player.PlayerRoute

internal class PlayerDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: androidx.compose.animation.AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val args = backStackEntry.arguments
        val type = args?.getString("type") ?: ""
        val id = args?.getLong("id") ?: 0L
        // A missing key reads as 0L, so 0 or below means no playlist: playlistId 0 becomes null.
        val playlistId = args?.getLong("playlistId")?.takeIf { it > 0L }
        // Index -1 becomes null, while 0 is kept.
        val index = args?.getInt("index")?.takeIf { it >= 0 }
        PlayerRoute(
            type = type,
            id = id,
            playlistId = playlistId,
            startIndex = index,
            onBack = navController::popBackStack,
            onNavigateToLogin = {
                navController.navigateToLoginRequired(
                    AppRoute.Player.createRoute(type, id, playlistId, index)
                )
            },
            onNavigateToMemberPay = { navController.navigateSingleTop(AppRoute.MemberPay.route) }
        )
    }
}
