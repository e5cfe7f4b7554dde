/*
 * Connects the meditation detail screen to its view model. It collects UI state in a
 * lifecycle-aware way, loads the meditation for the given id, and turns one-off effects into login
 * or player navigation or a short toast. Screen callbacks go to the view model, except tag clicks,
 * which navigate straight to search. The bottom play button first asks the view model to toggle
 * the track that is playing, and otherwise starts the first track.
 */
package com.jalvirix.rumian.feature.meditation

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired
import com.jalvirix.rumian.feature.content.navigateToSearchByTag

@Composable
internal fun MeditationDetailRoute(
    navController: NavHostController,
    meditationId: Long,
    onBack: () -> Unit,
    viewModel: MeditationDetailViewModel = hiltViewModel()
) {
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on meditationId, so loading reruns only when the route shows a different meditation,
    // not on every recomposition.
    LaunchedEffect(meditationId) {
        viewModel.load(meditationId)
    }
    // Keyed on Unit, so effects are collected once while this route is composed, and collection
    // stops when it leaves composition.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                MeditationDetailUiEffect.NavigateToLogin -> {
                    // Hands the login navigation this same meditation's detail route.
                    navController.navigateToLoginRequired(AppRoute.MeditationDetail.createRoute(meditationId))
                }
                is MeditationDetailUiEffect.NavigateToPlayer -> {
                    navController.navigateSingleTop(AppRoute.Player.createRoute(effect.type, effect.id))
                }
                is MeditationDetailUiEffect.ShowToast -> {
                    Toast.makeText(navController.context, effect.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    MeditationDetailScreen(
        state = state.value,
        onBackClick = onBack,
        onToggleFavorite = { viewModel.toggleFavorite() },
        onPlayGuidedAudio = { audioId -> viewModel.playAudioFromDetail(audioId) },
        onPlayExtra = { audioId -> viewModel.playAudioFromDetail(audioId) },
        onPlayMeditation = { toggleFromBottomButton(viewModel, state) },
        onSelectMentor = { authorId -> viewModel.selectMentor(authorId) },
        onTagClick = { tag -> navController.navigateToSearchByTag(tag, 1) }
    )
}

/**
 * Toggles the track that is currently playing; if none is playing (or the toggle is refused),
 * starts the first track instead.
 */
private fun toggleFromBottomButton(
    model: MeditationDetailViewModel,
    state: State<MeditationDetailUiState>
) {
    // Reads state.value when the button is clicked, so the choice uses the latest state rather
    // than a value captured when the lambda was built.
    val playingAudioId = state.value.playingAudioId
    // With no playing id, no track matches, so a missing id never pairs with a track.
    val playingTrack = state.value.tracks.find { audio -> playingAudioId != null && audio.audioId == playingAudioId }
    // A toggle is tried only when the playing audio belongs to this meditation's tracks. If the
    // playing id is 7 and no track has id 7, or the toggle returns false, the first track starts
    // instead.
    if (playingTrack != null && model.tryToggleFromBottomButton()) {
        return
    }
    // An empty track list makes the click do nothing.
    val fallbackAudioId = state.value.tracks.firstOrNull()?.audioId ?: return
    model.playAudioFromDetail(fallbackAudioId)
}
