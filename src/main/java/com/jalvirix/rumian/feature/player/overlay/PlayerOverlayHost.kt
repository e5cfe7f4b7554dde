package com.jalvirix.rumian.feature.player.overlay

import androidx.compose.runtime.Composable
import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.feature.player.MeditationBackgroundSoundUi
import com.jalvirix.rumian.feature.player.PlaylistChoiceUi
import com.jalvirix.rumian.feature.player.component.AddToPlaylistBottomSheet
import com.jalvirix.rumian.feature.player.component.PlayerMoreBottomSheet
import com.jalvirix.rumian.feature.player.component.PlaylistQueueBottomSheet
import com.jalvirix.rumian.feature.player.component.SaveCombinationDialog
import com.jalvirix.rumian.feature.player.model.PlayerSheet
import com.jalvirix.rumian.feature.player.sheet.MeditationBackgroundBottomSheet
import com.jalvirix.rumian.feature.player.sheet.TimerBottomSheet
import com.jalvirix.rumian.feature.player.sheet.VolumeBottomSheet

/**
 * Every overlay is composed on each call and each decides visibility from its isOpen flag, so at
 * most one sheet shows at a time because activeSheet holds a single value. The save dialog is the
 * exception and can stack over a sheet.
 */
@Composable
fun PlayerOverlayHost(
    activeSheet: PlayerSheet,
    timerState: TimerUiState,
    tracks: List<WhiteNoiseTrack>,
    resetRecipe: List<MixTrackRecipe>,
    playMode: PlayMode,
    queueItems: List<PlaybackQueueItem>,
    currentIndex: Int,
    playlistName: String,
    timerText: String,
    isFavorite: Boolean,
    isInPlaylist: Boolean,
    selectedPlaylistId: Long?,
    playlistChoices: List<PlaylistChoiceUi>,
    meditationBackgroundSounds: List<MeditationBackgroundSoundUi>,
    isMeditationBackgroundEnabled: Boolean,
    selectedMeditationSoundId: Long?,
    continueMinutes: Int,
    isTimerEnabled: Boolean,
    isPlaying: Boolean,
    isSaveCombinationOpen: Boolean,
    onDismissSheet: () -> Unit,
    onShowVolume: () -> Unit,
    onShowTimer: () -> Unit,
    onShowMeditationBackground: () -> Unit,
    onMeditationBackgroundSelect: (Long?) -> Unit,
    onMeditationBackgroundContinueMinutesChange: (Int) -> Unit,
    onShowAddToPlaylist: () -> Unit,
    onShowCreatePlaylistDialog: () -> Unit,
    onResetVolumes: (List<MixTrackRecipe>) -> Unit,
    onResetSpeeds: (List<MixTrackRecipe>) -> Unit,
    onVolumeChanged: (Long, Int) -> Unit,
    onSpeedChanged: (Long, Float) -> Unit,
    onSoundToggle: (Long) -> Unit,
    onTimerSet: (Int) -> Unit,
    onEpisodeTimerSet: (Int) -> Unit,
    onSmartTimerSet: () -> Unit,
    onCyclePlayMode: () -> Unit,
    onShareClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onMyPlaylistClick: () -> Unit,
    onSleepRecordClick: () -> Unit,
    onAddToPlaylist: (Long?) -> Unit,
    onQueueItemClick: (Int) -> Unit,
    onDismissSaveCombinationDialog: () -> Unit,
    onConfirmSaveCombination: (String) -> Unit
) {
    // Only the first three tracks are shown here. With five tracks the sheet lists indexes 0 to 2,
    // with fewer it lists them all, and an empty list gives an empty sheet. resetRecipe is passed
    // whole and is not trimmed.
    VolumeBottomSheet(
        isOpen = activeSheet == PlayerSheet.Volume,
        onDismiss = onDismissSheet,
        tracks = tracks.take(3),
        resetRecipe = resetRecipe,
        onResetVolumes = onResetVolumes,
        onResetSpeeds = onResetSpeeds,
        onVolumeChanged = onVolumeChanged,
        onSpeedChanged = onSpeedChanged,
        onSoundToggle = onSoundToggle
    )

    MeditationBackgroundBottomSheet(
        isOpen = activeSheet == PlayerSheet.MeditationBackground,
        isEnabled = isMeditationBackgroundEnabled,
        backgrounds = meditationBackgroundSounds,
        selectedBackgroundId = selectedMeditationSoundId,
        continueMinutes = continueMinutes,
        onDismiss = onDismissSheet,
        onSelect = onMeditationBackgroundSelect,
        onContinueMinutesChange = onMeditationBackgroundContinueMinutesChange
    )

    // selectedMinutes is read from timerState, the same object passed as timerState.
    TimerBottomSheet(
        isOpen = activeSheet == PlayerSheet.Timer,
        onDismiss = onDismissSheet,
        timerState = timerState,
        selectedMinutes = timerState.selectedMinutes,
        isTimerEnabled = isTimerEnabled,
        onTimerSet = onTimerSet,
        onEpisodeTimerSet = onEpisodeTimerSet,
        onSmartTimerSet = onSmartTimerSet
    )

    // The More and Queue sheets share onCyclePlayMode and both read playMode, so a change made in
    // one shows in the other.
    PlayerMoreBottomSheet(
        isOpen = activeSheet == PlayerSheet.More,
        onDismiss = onDismissSheet,
        playMode = playMode,
        onCyclePlayMode = onCyclePlayMode,
        onShowVolume = onShowVolume,
        onShowTimer = onShowTimer,
        onShowMeditationBackground = onShowMeditationBackground,
        onShareClick = onShareClick,
        onAddToPlaylistClick = onShowAddToPlaylist,
        onFavoriteClick = onFavoriteClick,
        onMyPlaylistClick = onMyPlaylistClick,
        onSleepRecordClick = onSleepRecordClick,
        timerText = timerText,
        isTimerActive = timerState.isActive,
        isFavorite = isPlaying
    )

    AddToPlaylistBottomSheet(
        isOpen = activeSheet == PlayerSheet.AddToPlaylist,
        favoriteSelected = isFavorite,
        playlistSelected = isInPlaylist,
        selectedPlaylistId = selectedPlaylistId,
        playlistChoices = playlistChoices,
        onDismiss = onDismissSheet,
        onCreatePlaylist = onShowCreatePlaylistDialog,
        onToggle = onAddToPlaylist
    )

    PlaylistQueueBottomSheet(
        isOpen = activeSheet == PlayerSheet.Queue,
        playlistName = playlistName,
        queueItems = queueItems,
        currentIndex = currentIndex,
        playMode = playMode,
        onDismiss = onDismissSheet,
        onQueueItemClick = onQueueItemClick,
        onCyclePlayMode = onCyclePlayMode
    )

    // The dialog is open while either isSaveCombinationOpen is true or activeSheet is
    // SaveCombination, so it only closes once both are cleared. Its dismiss goes to
    // onDismissSaveCombinationDialog rather than onDismissSheet. It gets the same first three
    // tracks as the volume sheet, so the saved combination matches what that sheet shows.
    SaveCombinationDialog(
        isOpen = isSaveCombinationOpen || activeSheet == PlayerSheet.SaveCombination,
        tracks = tracks.take(3),
        onDismiss = onDismissSaveCombinationDialog,
        onConfirm = onConfirmSaveCombination
    )
}
