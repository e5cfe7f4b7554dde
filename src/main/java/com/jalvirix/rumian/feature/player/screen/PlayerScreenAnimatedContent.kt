/*
 * Draws the full-screen player: a background, a top bar, a center ring of mixed sounds, either a
 * preview strip or full playback controls, and the overlay sheets and dialog on top. The
 * constructor takes two kinds of input. Plain values such as position, remaining and isMixMode are
 * fixed for the life of an instance, while State holders are read only inside invoke, so Compose
 * tracks those reads and recomposes when they change. User actions go back as PlayerViewModel
 * calls, mostly showSheet and dismissSheet, which change activeSheetState and so decide which
 * overlay appears. The two MutableState fields, dragging and showShareSheet, are written directly
 * here and are shared with the caller that created them.
 */
package com.jalvirix.rumian.feature.player.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.feature.player.MeditationBackgroundSoundUi
import com.jalvirix.rumian.feature.player.PlayerViewModel
import com.jalvirix.rumian.feature.player.PlaylistChoiceUi
import com.jalvirix.rumian.feature.player.dialog.CreatePlaylistDialog
import com.jalvirix.rumian.feature.player.model.PlayerBackgroundUi
import com.jalvirix.rumian.feature.player.model.PlayerHeaderUi
import com.jalvirix.rumian.feature.player.model.PlayerSheet
import com.jalvirix.rumian.feature.player.overlay.PlayerOverlayHost

/**
 * Reading each State's value inside invoke, and not in the constructor, is what keeps the screen
 * live. A value read at construction would stay frozen for that instance, just as the plain Long
 * and Boolean fields do until the caller builds a new instance with fresh values.
 */
internal class PlayerScreenAnimatedContent(
    private val backgroundUi: PlayerBackgroundUi,
    private val isMixMode: Boolean,
    private val viewModel: PlayerViewModel,
    private val isContentPreview: Boolean,
    private val headerUi: PlayerHeaderUi,
    private val dragging: MutableState<Boolean>,
    private val position: Long,
    private val duration: Long,
    private val onUpgradeClick: () -> Unit,
    private val remaining: Long,
    private val isContentMode: Boolean,
    private val isMeditation: Boolean,
    private val isStory: Boolean,
    private val meditationBackgroundName: String?,
    private val meditationBackgroundImageRef: ImageResourceRef?,
    private val playbackUiState: State<PlaybackUiState>,
    private val onBack: () -> Unit,
    private val showShareSheet: MutableState<Boolean>,
    private val favoritedState: State<Boolean>,
    private val favoriteSubmittingState: State<Boolean>,
    private val saveCombinationLoadingState: State<Boolean>,
    private val timerState: State<TimerUiState>,
    private val meditationBackgroundLoadingState: State<Boolean>,
    private val activeSheetState: State<PlayerSheet>,
    private val playlistSheetLoadingState: State<Boolean>,
    private val playlistSheetRefreshingState: State<Boolean>,
    private val playlistSubmittingIdState: State<Long?>,
    private val playlistChoicesState: State<List<PlaylistChoiceUi>>,
    private val meditationBackgroundSoundsState: State<List<MeditationBackgroundSoundUi>>,
    private val selectedMeditationBackgroundIdState: State<Long?>,
    private val meditationBackgroundContinueMinutesState: State<Int>,
    private val showSaveCombinationDialogState: State<Boolean>,
    private val createPlaylistNameState: State<String>,
) {
    // The AnimatedVisibilityScope receiver arrives here as the parameter.
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Box draws its children in declaration order. The background therefore ends up lowest,
        // and the overlay host and create-playlist dialog, declared last, cover the top bar and
        // the controls.
        Box(Modifier.fillMaxSize()) {
            // Fills the whole Box beneath every other child, so each later layer is drawn over it.
            PlayerPlaybackBackground(
                background = backgroundUi,
                modifier = Modifier.fillMaxSize(),
            )

            // Top bar
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back is handed straight to the caller's onBack and does not go through the view
                // model.
                PlayerTopActionIcon(
                    icon = AppIcons.down,
                    contentDescription = "返回",
                    onClick = onBack,
                )
                // This button only sets showShareSheet to true. Nothing in this class reads that
                // flag, so whatever the owner of the state shows in response happens outside this
                // layout.
                PlayerTopActionIcon(
                    icon = AppIcons.share,
                    contentDescription = "分享",
                    onClick = { showShareSheet.value = true },
                )
            }

            // Center section, showing at most three white noises
            val topNoises = playbackUiState.value.whiteNoises.take(3)
            // Only shown in mix mode, and it gets just the first three white noises in list order:
            // with five noises, the first three appear and the other two are left out. The overlay
            // host below receives the full list. Tapping a track toggles that noise, and tapping
            // the center opens the Volume sheet.
            PlayerCenterSection(
                visible = isMixMode,
                tracks = topNoises,
                onTrackClick = { viewModel.toggleWhiteNoise(it) },
                onCenterClick = { viewModel.showSheet(PlayerSheet.Volume) },
                modifier = Modifier.fillMaxSize(),
            )

            // Bottom section
            if (isContentPreview) {
                // In preview mode the seek bar's length comes from contentPreviewDurationSec,
                // which falls back to 30 when the state holds null. Dragging writes the shared
                // dragging flag, which hides the title bar here and, in the other branch, switches
                // the controls to compact.
                PlayerPreviewSection(
                    headerUi = headerUi,
                    hideTitleBar = dragging.value,
                    durationSec = (playbackUiState.value.contentPreviewDurationSec ?: 30),
                    positionMs = position,
                    durationMs = duration,
                    isPlaying = (playbackUiState.value.isContentPlaying),
                    loading = (playbackUiState.value.isContentLoading),
                    onDragStart = { dragging.value = true },
                    onDragEnd = { dragging.value = false },
                    onSeekTo = viewModel::seekTo,
                    onTogglePreview = { viewModel.togglePlayPause() },
                    onUpgradeClick = onUpgradeClick,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                )
            } else {
                // isPlaying depends on the mode. In content mode it mirrors isContentPlaying.
                // Otherwise it is true if any white noise is playing, so with two noises where one
                // is playing it is true. The favorite button is disabled while a favorite toggle
                // or a save-combination request is in flight. The meditation entry shows for both
                // meditation and story content. isMeditationSelected is fed from the
                // background-loading flag. Tapping the entry loads the background sounds before
                // opening their sheet, so the sheet opens with a load already requested.
                PlayerBottomSection(
                    headerUi = headerUi,
                    isCompact = dragging.value,
                    isMixMode = isMixMode,
                    remainingTimeMs = if (isMixMode) {
                        (playbackUiState.value).mixPlayRemainingMs
                    } else {
                        // Outside mix mode the countdown uses the remaining value passed in at
                        // construction, while mix mode reads mixPlayRemainingMs live from playback
                        // state.
                        remaining
                    },
                    mixPlayTotalMs = if (isMixMode) {
                        (playbackUiState.value).mixPlayTotalMs
                    } else {
                        // Only mix mode has a total play length, so other modes pass 0 for the
                        // total.
                        0L
                    },
                    positionMs = position,
                    durationMs = duration,
                    isPlaying = if (isContentMode) {
                        (playbackUiState.value).isContentPlaying
                    } else {
                        (playbackUiState.value).whiteNoises.any { it.isPlaying }
                    },
                    isLoading = (playbackUiState.value).isPlaybackLoading,
                    isFavorite = favoritedState.value,
                    isFavoriteEnabled = !favoriteSubmittingState.value && !saveCombinationLoadingState.value,
                    timerText = (timerState.value).formattedTime,
                    isTimerActive = (timerState.value).isActive,
                    showMeditationEntry = isMeditation || isStory,
                    meditationTitle = meditationBackgroundName,
                    imageRef = meditationBackgroundImageRef,
                    isMeditationSelected = meditationBackgroundLoadingState.value,
                    onMeditationBackgroundClick = {
                        viewModel.loadMeditationBackgroundSounds()
                        viewModel.showSheet(PlayerSheet.MeditationBackground)
                    },
                    onFavoriteClick = viewModel::toggleFavorite,
                    onMoreClick = { viewModel.showSheet(PlayerSheet.More) },
                    onDragStart = { dragging.value = true },
                    onDragEnd = { dragging.value = false },
                    onAdjustRemainingTime = viewModel::adjustMixPlayDuration,
                    onSeekTo = viewModel::seekTo,
                    onPlayPauseClick = { viewModel.togglePlayPause() },
                    onPreviousClick = { viewModel.playPrevious() },
                    onNextClick = { viewModel.playNext() },
                    onPlaylistClick = {
                        if ((playbackUiState.value).queueItems.isNotEmpty()) {
                            // The Queue sheet opens only when the queue has items, so a tap on the
                            // playlist button with an empty queue does nothing.
                            viewModel.showSheet(PlayerSheet.Queue)
                        }
                    },
                    onTimerClick = { viewModel.showSheet(PlayerSheet.Timer) },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                )
            }

            // Overlay sheets
            PlayerOverlayHost(
                activeSheet = activeSheetState.value,
                timerUiState = timerState.value,
                topNoises = (playbackUiState.value).whiteNoises,
                activeFavoriteRecipe = (playbackUiState.value).presetMixRecipe,
                playMode = (playbackUiState.value).playMode,
                queueItems = (playbackUiState.value).queueItems,
                currentIndex = (playbackUiState.value).currentQueueIndex,
                sourcePlaylistName = (playbackUiState.value).sourcePlaylistName ?: "播放列表",
                timerFormatted = (timerState.value).formattedTime,
                isPlaylistSheetLoading = playlistSheetLoadingState.value,
                isPlaylistSheetRefreshing = playlistSheetRefreshingState.value,
                playlistSubmittingId = playlistSubmittingIdState.value,
                playlistChoices = playlistChoicesState.value,
                meditationBackgrounds = meditationBackgroundSoundsState.value,
                isMeditationBackgroundLoading = meditationBackgroundLoadingState.value,
                selectedMeditationBackgroundId = selectedMeditationBackgroundIdState.value,
                continueMinutes = meditationBackgroundContinueMinutesState.value,
                hasMeditationBackgroundsInQueue = !isContentPreview &&
                    ((playbackUiState.value).contentType == ContentType.MEDITATION ||
                        (playbackUiState.value).contentType == ContentType.STORY),
                isFreeMixContent = isContentPreview,
                onDismiss = viewModel::dismissSheet,
                onOpenTimerVolume = { viewModel.showSheet(PlayerSheet.Volume) },
                onOpenTimer = { viewModel.showSheet(PlayerSheet.Timer) },
                onOpenMeditationBackgroundsFromTimer = {
                    viewModel.loadMeditationBackgroundSounds()
                    viewModel.showSheet(PlayerSheet.MeditationBackground)
                },
                onMeditationBackgroundSelectedChange = viewModel::selectMeditationBackground,
                onMeditationBackgroundContinueMinutesChange = viewModel::setMeditationBackgroundContinueMinutes,
                onOpenAddPlaylistFromPlayer = viewModel::openAddToPlaylistSheet,
                onCreatePlaylistFromPlayer = viewModel::showCreatePlaylistDialog,
                onResetMixVolumes = viewModel::resetMixVolumes,
                onResetMixSpeeds = viewModel::resetMixSpeeds,
                onMixSoundVolumeChange = viewModel::setWhiteNoiseVolume,
                onMixSoundSpeedChange = viewModel::setWhiteNoiseSpeed,
                onMixSoundRemove = viewModel::toggleWhiteNoise,
                onSelectTimer = viewModel::setTimer,
                onSelectEpisodeTimer = viewModel::setEpisodeTimer,
                onSmartSleepSelect = viewModel::setSmartSleepTimer,
                onCyclePlayMode = viewModel::cyclePlayMode,
                onShare = {
                    viewModel.dismissSheet()
                    showShareSheet.value = true
                },
                onFavorite = {
                    viewModel.dismissSheet()
                    viewModel.toggleFavorite()
                },
                onSaveFreeMix = {
                    viewModel.dismissSheet()
                },
                onAddToPlaylist = {
                    viewModel.dismissSheet()
                },
                onPlaylistSelected = viewModel::addCurrentToPlaylist,
                onQueueItemSelected = viewModel::playQueueItemAt,
                showSaveCombinationDialog = showSaveCombinationDialogState.value,
                onDismissSaveCombinationDialog = viewModel::dismissSaveCombinationDialog,
                onSavePlan = { name -> viewModel.saveCurrentFreeMixAsFavorite(name) },
            )
            // Declared after PlayerOverlayHost so it draws above it. It is visible exactly while
            // the active sheet is CreatePlaylist, which openAddToPlaylistSheet and
            // showCreatePlaylistDialog presumably lead to through the overlay. The overlay host
            // before it falls back to a fixed playlist title when sourcePlaylistName is null. It
            // reports meditation backgrounds in the queue only outside preview and only for
            // MEDITATION or STORY content. Its share, favorite, save and add actions dismiss the
            // current sheet first, and the share action then raises the shared share flag.
            CreatePlaylistDialog(
                visible = activeSheetState.value == PlayerSheet.CreatePlaylist,
                name = createPlaylistNameState.value,
                onNameChange = viewModel::updateCreatePlaylistName,
                onConfirm = viewModel::createPlaylistFromPlayer,
                onDismiss = viewModel::dismissCreatePlaylistDialog,
            )

        }
    }
}
