/*
 * Gates the member pay screen on session state. A Hilt view model maps the session into three
 * states, and the composable renders a blank box, starts the guest redirect from an effect, or
 * shows member pay with its back and agreement navigation.
 */
package com.jalvirix.rumian.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvirix.rumian.feature.membership.MemberPayRoute

/**
 * 会员购买页授权门禁。
 *
 * - Loading（恢复中）：渲染空白，等 [AuthGateViewModel] 发射首个状态即切换。
 * - Guest（未登录）：启动一次性副作用，门禁本身渲染空白。
 * - LoggedIn（已登录）：展示 [com.jalvirix.rumian.feature.membership.MemberPayRoute]。
 */
internal class AuthGateDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // hiltViewModel takes its owner from the current back-stack entry, so the state mapping
        // survives recomposition.
        val viewModel = hiltViewModel<AuthGateViewModel>()
        // Collection pauses below STARTED, and the starting value is Loading, so the first frame
        // is blank.
        val state by viewModel.authState.collectAsStateWithLifecycle()

        when (state) {
            AuthGateState.Loading -> {
                Box(Modifier.fillMaxSize())
            }
            AuthGateState.Guest -> {
                // Keyed on Unit, it runs once per entry into the Guest branch, and again if state
                // leaves Guest and returns.
                LaunchedEffect(Unit) { DeferredGuestSessionEffect() }
                Box(Modifier.fillMaxSize())
            }
            AuthGateState.LoggedIn ->
                MemberPayRoute(
                    onBack = { navController.popBackStack() },
                    onMemberServiceAgreementClick = {
                        navController.navigateSingleTop(AppRoute.MemberServiceAgreement.route)
                    },
                )
        }
    }

    /**
     * Sends a guest to login with member pay as the redirect. It runs from the effect, not during
     * composition, and LoginRequiredNavigation pops member pay so Back cannot reopen the gate.
     */
    @Suppress("FunctionName")
    private fun DeferredGuestSessionEffect() {
        LoginRequiredNavigation(navController).navigate()
    }
}
