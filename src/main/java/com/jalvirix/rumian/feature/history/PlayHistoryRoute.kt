/*
 * Connects the play history screen to its Hilt-provided view model. UI state is collected with
 * lifecycle awareness and passed to PlayHistoryScreen, and user actions go back to the view model
 * as PlayHistoryUiEvent values. One-shot effects from the view model are collected separately and
 * turned into a login redirect, detail navigation or a toast.
 */
package com.jalvirix.rumian.feature.history

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired
import com.jalvirix.rumian.core.ui.components.LocalToastController
import kotlinx.coroutines.flow.collectLatest

@Composable
fun PlayHistoryRoute(
    navController: NavHostController,
    onBack: () -> Unit,
    viewModel: PlayHistoryViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val toastController = LocalToastController.current

    // Keyed on Unit, so OnEnter is sent once when this route enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(PlayHistoryUiEvent.OnEnter)
    }

    LaunchedEffect(Unit) {
        // collectLatest cancels handling of an effect still in progress when a newer effect
        // arrives.
        viewModel.effect.collectLatest { effect ->
            when (effect) {
                PlayHistoryUiEffect.NavigateToLogin -> {
                    // Passes this screen's route to the login helper.
                    navController.navigateToLoginRequired(AppRoute.PlayHistory.route)
                }

                is PlayHistoryUiEffect.NavigateToMeditationDetail -> {
                    navController.navigateSingleTop(AppRoute.MeditationDetail.createRoute(effect.meditationId))
                }

                is PlayHistoryUiEffect.NavigateToStoryDetail -> {
                    navController.navigateSingleTop(AppRoute.StoryDetail.createRoute(effect.storyId))
                }

                is PlayHistoryUiEffect.ShowToast -> {
                    toastController.show(effect.message)
                }
            }
        }
    }

    PlayHistoryScreen(
        state = state,
        onBack = onBack,
        onClickItem = { item -> viewModel.onEvent(PlayHistoryUiEvent.OnClickItem(item)) },
        onEvent = viewModel::onEvent,
    )
}
