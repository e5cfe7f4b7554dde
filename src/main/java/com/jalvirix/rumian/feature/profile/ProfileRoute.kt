/*
 * Connects the profile screen to its view model and to navigation. It reads the view model's state
 * with lifecycle awareness, sends an enter event, and collects one-off effects that open login,
 * open the member payment route or show a toast. Each entry callback except sleep optimization
 * checks the login flag when clicked. If logged in it opens its route directly; otherwise it takes
 * the login-required path with that route.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController

import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired
import com.jalvirix.rumian.core.ui.components.LocalToastController

@Composable
fun ProfileRoute(
    navController: NavController,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // The State holder is kept rather than unwrapped, so the click lambdas below read
    // uiState.value when tapped and see the current login flag, not the one from the last
    // composition.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val toastController = LocalToastController.current

    // Keyed on Unit, so this runs once each time the route enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(ProfileUiEvent.OnEnter)
    }

    LaunchedEffect(Unit) {
        // Collection suspends here for as long as this effect stays in composition, and it is
        // cancelled when the route leaves.
        viewModel.effect.collect { effect ->
            when (effect) {
                ProfileUiEffect.NavigateToLogin -> {
                    navController.navigateToLoginRequired(AppRoute.Profile.route)
                }
                ProfileUiEffect.NavigateToVip -> {
                    navController.navigateSingleTop(AppRoute.MemberPay.route)
                }
                is ProfileUiEffect.ShowToast -> {
                    toastController.show(effect.message)
                }
            }
        }
    }

    ProfileScreen(
        state = uiState.value,
        onEvent = viewModel::onEvent,
        onNavigateToProfileDetail = {
            if (uiState.value.isLoggedIn) {
                navController.navigateSingleTop(AppRoute.AccountProfile.route)
            } else {
                // When logged out, this passes the route the user tapped, not the Profile route.
                navController.navigateToLoginRequired(AppRoute.AccountProfile.route)
            }
        },
        onNavigateToFavorite = {
            if (uiState.value.isLoggedIn) {
                navController.navigateSingleTop(AppRoute.Favorite.route)
            } else {
                navController.navigateToLoginRequired(AppRoute.Favorite.route)
            }
        },
        onNavigateToHistory = {
            if (uiState.value.isLoggedIn) {
                navController.navigateSingleTop(AppRoute.PlayHistory.route)
            } else {
                navController.navigateToLoginRequired(AppRoute.PlayHistory.route)
            }
        },
        onNavigateToPlaylist = {
            if (uiState.value.isLoggedIn) {
                navController.navigateSingleTop(AppRoute.Playlist.route)
            } else {
                navController.navigateToLoginRequired(AppRoute.Playlist.route)
            }
        },
        onNavigateToSleepReports = {
            if (uiState.value.isLoggedIn) {
                navController.navigateSingleTop(AppRoute.SleepReportList.route)
            } else {
                navController.navigateToLoginRequired(AppRoute.SleepReportList.route)
            }
        },
        onNavigateToSleepOptimization = {
            navController.navigateSingleTop(AppRoute.SleepOptimization.route)
        },
    )
}
