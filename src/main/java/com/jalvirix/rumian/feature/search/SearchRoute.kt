/*
 * Connects SearchViewModel to SearchScreen. It collects the UI state in a lifecycle-aware way and
 * passes the route's start arguments to openFromRoute. It also turns one-off effects into
 * navigation calls or toasts. Screen events flow back to viewModel.onEvent, and
 * navigateBySearchTarget maps each kind of search target to an app route.
 */
package com.jalvirix.rumian.feature.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.core.ui.components.LocalToastController

@Composable
internal fun SearchRoute(
    navController: NavHostController,
    initialKeyword: String?,
    initialTagId: Long?,
    initialTagName: String?,
    initialContentType: Int?,
    onBack: () -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val toast = LocalToastController.current

    // Keyed on the four route arguments, so openFromRoute runs on first composition and again only
    // when one of them changes, not on every recomposition.
    LaunchedEffect(initialKeyword, initialTagId, initialTagName, initialContentType) {
        viewModel.openFromRoute(initialKeyword, initialTagId, initialTagName, initialContentType)
    }

    // Collects effects for as long as this composable is shown, and restarts the collection if the
    // viewModel or navController instance changes.
    LaunchedEffect(viewModel, navController) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is SearchUiEffect.Navigate -> navController.navigateBySearchTarget(effect.target)
                is SearchUiEffect.ShowToast -> toast.show(effect.message)
            }
        }
    }

    SearchScreen(
        state = state,
        onEvent = viewModel::onEvent,
        onBack = onBack
    )
}

/**
 * Each navigating branch uses launchSingleTop, so opening a result whose screen is already on top
 * does not stack a duplicate copy.
 */
private fun NavHostController.navigateBySearchTarget(target: SearchNavigationTarget) {
    when (target) {
        is SearchNavigationTarget.Player -> {
            val route = AppRoute.Player.createRoute(target.type, target.id)
            navigate(route) {
                launchSingleTop = true
            }
        }

        is SearchNavigationTarget.MeditationDetail -> {
            navigate(AppRoute.MeditationDetail.createRoute(target.id)) {
                launchSingleTop = true
            }
        }

        is SearchNavigationTarget.StoryDetail -> {
            navigate(AppRoute.StoryDetail.createRoute(target.id)) {
                launchSingleTop = true
            }
        }

        is SearchNavigationTarget.BreathingDetail -> {
            // Breathing targets open the setup screen, keyed by patternId rather than by an item
            // id.
            navigate(AppRoute.BreathingSetup.createRoute(target.patternId)) {
                launchSingleTop = true
            }
        }

        // Sound targets open no screen from search.
        is SearchNavigationTarget.Sound -> Unit
    }
}
