/*
 * Connects the favorites screen to its view model. It collects UI state in a lifecycle-aware way,
 * sends an entry event once, and turns one-shot effects into navigation or toasts. Screen
 * callbacks feed back into the view model's onEvent, so every user action takes the same event
 * path.
 */
package com.jalvirix.rumian.feature.favorite

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired
import com.jalvirix.rumian.core.ui.components.LocalToastController
import kotlinx.coroutines.flow.collectLatest

@Composable
fun FavoriteRoute(
    navController: NavHostController,
    onBack: () -> Unit,
    viewModel: FavoriteViewModel = hiltViewModel(),
) {
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val toastController = LocalToastController.current

    // Keyed on Unit, so OnEnter is sent once when the route enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(FavoriteUiEvent.OnEnter)
    }
    LaunchedEffect(Unit) {
        // collectLatest cancels any handler still running when a newer effect arrives.
        viewModel.effect.collectLatest { effect ->
            when (effect) {
                FavoriteUiEffect.NavigateToLogin -> {
                    // The favorites route is passed along with the login navigation.
                    navController.navigateToLoginRequired(AppRoute.Favorite.route)
                }

                is FavoriteUiEffect.NavigateToMeditationDetail -> {
                    navController.navigateSingleTop(
                        AppRoute.MeditationDetail.createRoute(effect.meditationId)
                    )
                }

                is FavoriteUiEffect.NavigateToStoryDetail -> {
                    navController.navigateSingleTop(
                        AppRoute.StoryDetail.createRoute(effect.storyId)
                    )
                }

                is FavoriteUiEffect.ShowToast -> {
                    toastController.show(effect.message)
                }
            }
        }
    }
    FavoriteScreen(
        state = state.value,
        onBack = onBack,
        onClickItem = { item -> viewModel.onEvent(FavoriteUiEvent.OnClickItem(item)) },
        onEvent = viewModel::onEvent,
    )
}
