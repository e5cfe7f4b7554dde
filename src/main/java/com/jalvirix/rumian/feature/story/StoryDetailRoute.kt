/*
 * Binds the story detail screen to StoryDetailViewModel. It reloads the story whenever storyId
 * changes and turns one-off view-model effects into navigation or toasts. It also derives the
 * bottom play button's label and icon from the track list and the current playback state. The
 * button targets the track whose audioId equals playingAudioId, or else the first track. Track
 * clicks call playAudioFromDetail directly, while the bottom button first tries to toggle the
 * current track.
 */
package com.jalvirix.rumian.feature.story

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.app.navigation.navigateToLoginRequired
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.feature.content.navigateToSearchByTag

@Composable
fun StoryDetailRoute(
    navController: NavHostController,
    storyId: Long,
    onBack: () -> Unit,
    viewModel: StoryDetailViewModel = hiltViewModel(),
) {
    val state = viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on storyId, so a new id triggers a reload but recomposition with the same id does not.
    LaunchedEffect(storyId) {
        viewModel.load(storyId)
    }

    // Keyed on Unit, so one collector runs for the lifetime of this composition and is cancelled
    // when the composition leaves.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                StoryDetailUiEffect.NavigateToLogin -> {
                    // Hands the login flow this story's detail route.
                    navController.navigateToLoginRequired(AppRoute.StoryDetail.createRoute(storyId))
                }
                is StoryDetailUiEffect.NavigateToPlayer -> {
                    navController.navigateSingleTop(AppRoute.Player.createRoute(effect.type, effect.id))
                }
                is StoryDetailUiEffect.ShowToast -> {
                    Toast.makeText(navController.context, effect.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    val playingAudioId = state.value.playingAudioId
    // 详情页播放交互：有当前播放按当前；否则按第一集
    val ui = state.value.tracks.firstOrNull { it.audioId == playingAudioId } ?: state.value.tracks.firstOrNull()

    // True only when the chosen track is the one actually playing, so with no playback the
    // fallback first track never counts as current.
    val isCurrent = ui != null && playingAudioId != null && ui.audioId == playingAudioId
    val locked = ui?.isLockedForUser == true
    // Order matters: locked tracks take the trial labels before the generic cases, so a locked
    // track that is current and playing shows the pause-trial text.
    val playButtonText = when {
        locked && isCurrent && state.value.isPlaying -> "暂停试听"
        locked -> "免费试听"
        isCurrent && state.value.isPlaying -> "暂停播放"
        isCurrent -> "继续播放"
        // No track is current here, so ui is the first track and its index is shown; 1 is used if
        // ui is null.
        state.value.tracks.size > 1 -> "播放第 ${ui?.index ?: 1} 章"
        else -> "播放故事"
    }
    val playButtonIcon = when {
        isCurrent && state.value.isPlaying -> AppIcons.pause
        else -> AppIcons.play
    }

    StoryDetailScreen(
        uiState = state.value,
        onBack = onBack,
        onFavoriteClick = viewModel::toggleFavorite,
        onTrackPlayPauseClick = { viewModel.playAudioFromDetail(it) },
        onTrackClick = { viewModel.playAudioFromDetail(it) },
        onBottomPrimaryClick = {
            val current = state.value.tracks.firstOrNull { it.audioId == state.value.playingAudioId }
            if (current != null) {
                // A false result means the current track could not be toggled.
                val toggled = viewModel.tryToggleFromBottomButton()
                if (!toggled) {
                    // 无法切换当前播放时，兜底播放第一集
                    state.value.tracks.firstOrNull()?.let { viewModel.playAudioFromDetail(it.audioId) }
                }
            } else {
                // 无当前播放，按第一集播放
                state.value.tracks.firstOrNull()?.let { viewModel.playAudioFromDetail(it.audioId) }
            }
        },
        onMentorSelected = { viewModel.selectMentor(it) },
        onTagClick = { navController.navigateToSearchByTag(it, 2) },
        bottomButtonText = playButtonText,
        bottomButtonIconRes = playButtonIcon,
    )
}
