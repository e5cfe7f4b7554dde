/*
 * Connects the playlist detail screen to its view model. It gives the view model the playlist id
 * and collects its UI state for rendering. One-shot effects become navigation, a back call or a
 * toast. State flows down to PlaylistDetailScreen, and user events flow back through
 * viewModel::onEvent.
 */
package com.jalvirix.rumian.feature.playlist.detail

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired

@Composable
fun PlaylistDetailRoute(
    navController: NavHostController,
    playlistId: Long,
    onBack: () -> Unit,
    viewModel: PlaylistDetailViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on playlistId, so a new id sets the id and sends OnEnter again; the id is always set
    // before OnEnter is dispatched.
    LaunchedEffect(playlistId) {
        viewModel.setPlaylistId(playlistId)
        viewModel.onEvent(PlaylistDetailUiEvent.OnEnter)
    }

    // Keyed on Unit, so one effect collector runs for as long as this composable stays in
    // composition.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                PlaylistDetailUiEffect.NavigateToLogin -> {
                    // The route for this same playlistId is handed to the login-required
                    // navigation.
                    navController.navigateToLoginRequired(
                        AppRoute.PlaylistDetail.createRoute(playlistId)
                    )
                }
                PlaylistDetailUiEffect.NavigateBack -> onBack()
                is PlaylistDetailUiEffect.NavigateToContentDetail -> {
                    // Content type 1 maps to meditation detail and 2 to story detail. Any other
                    // value gives null, so the effect does nothing; for example, type 3 navigates
                    // nowhere.
                    val route = when (effect.contentType) {
                        1 -> AppRoute.MeditationDetail.createRoute(effect.contentId)
                        2 -> AppRoute.StoryDetail.createRoute(effect.contentId)
                        else -> null
                    }
                    if (route != null) {
                        navController.navigateSingleTop(route)
                    }
                }
                is PlaylistDetailUiEffect.NavigateToPlayer -> {
                    navController.navigateSingleTop(
                        AppRoute.Player.createRoute(
                            effect.type,
                            effect.id,
                            effect.playlistId,
                            effect.index
                        )
                    )
                }
                is PlaylistDetailUiEffect.ShowToast -> {
                    // Shows the message with the context read from LocalContext when the
                    // composable was composed.
                    Toast.makeText(context, effect.message, android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    PlaylistDetailScreen(
        state = uiState,
        onBack = onBack,
        onEvent = viewModel::onEvent
    )
}
