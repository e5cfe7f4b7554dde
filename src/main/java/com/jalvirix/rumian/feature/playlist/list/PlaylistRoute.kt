/*
 * Connects the playlist list screen to its view model: state flows down to PlaylistScreen, and
 * user events flow back through onEvent. On entering composition the route sends OnEnter once. A
 * second coroutine collects one-off effects and turns each into a login redirect, a navigation to
 * the playlist's detail, or a short toast.
 */
package com.jalvirix.rumian.feature.playlist.list

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired

@Composable
fun PlaylistRoute(
    navController: NavHostController,
    onBack: () -> Unit,
    viewModel: PlaylistViewModel = hiltViewModel()
) {
    // Collected only while the lifecycle is at least started, so updates pause while the screen is
    // in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so this runs again only if the route leaves composition and comes back.
    LaunchedEffect(Unit) {
        viewModel.onEvent(PlaylistUiEvent.OnEnter)
    }

    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is PlaylistUiEffect.NavigateToLogin -> {
                    // Passes this screen's route along with the login redirect.
                    navController.navigateToLoginRequired(AppRoute.Playlist.route)
                }

                is PlaylistUiEffect.NavigateToDetail -> {
                    navController.navigateSingleTop(
                        AppRoute.PlaylistDetail.createRoute(effect.playlistId)
                    )
                }

                is PlaylistUiEffect.ShowToast -> {
                    // The toast uses the NavController's context, so it needs no separate context
                    // parameter.
                    Toast.makeText(
                        navController.context,
                        effect.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    PlaylistScreen(
        state = uiState,
        onBack = onBack,
        onEvent = viewModel::onEvent
    )
}
