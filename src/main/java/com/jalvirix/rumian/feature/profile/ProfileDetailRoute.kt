/*
 * Connects the profile detail screen to its view model. It collects state in a lifecycle-aware
 * way, sends an entry event once, and turns one-shot effects into navigation to login. Screen
 * callbacks go either to view model events or straight to navigation.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop

@Composable
fun ProfileDetailRoute(
    navController: NavHostController,
    model: ProfileDetailViewModel = hiltViewModel(),
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, so OnEnter is sent once when this enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        model.onEvent(ProfileDetailUiEvent.OnEnter)
    }

    LaunchedEffect(Unit) {
        model.effect.collect { effect ->
            when (effect) {
                ProfileDetailUiEffect.NavigateToLogin -> {
                    navController.navigate(AppRoute.Login.route) {
                        // Popping inclusively up to the graph's id clears the whole back stack, so
                        // Back from login cannot return here.
                        popUpTo(navController.graph.id) {
                            inclusive = true
                        }
                        launchSingleTop = true
                    }
                }
            }
        }
    }

    // Back, orders and privacy navigate directly, while logout, dialog dismissal and cache
    // clearing go through the view model.
    ProfileDetailScreen(
        state = uiState,
        onBackClick = { navController.navigateUp() },
        onLogoutClick = { model.onEvent(ProfileDetailUiEvent.OnLogoutClick) },
        onAlertDialogDismiss = { model.onEvent(ProfileDetailUiEvent.OnAlertDialogDismiss) },
        onMyOrdersClick = { navController.navigateSingleTop(AppRoute.MyOrders.route) },
        onPrivacyPermissionClick = { navController.navigateSingleTop(AppRoute.PrivacyPolicy.route) },
        onClearCacheClick = { model.onEvent(ProfileDetailUiEvent.OnClearCacheClick) }
    )
}
