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
 * Every overlay is composed on each call and each decides visibility from its visible flag, so at
 * most one sheet shows at a time because activeSheet holds a single value. The save dialog is the
 * exception and can stack over a sheet.
 */
@Composable
fun PlayerOverlayHost(
    activeSheet: PlayerSheet,
    timerUiState: TimerUiState,
    topNoises: List<WhiteNoiseTrack>,
    activeFavoriteRecipe: List<MixTrackRecipe>,
    playMode: PlayMode,
    queueItems: List<PlaybackQueueItem>,
    currentIndex: Int,
    sourcePlaylistName: String,
    timerFormatted: String,
    isPlaylistSheetLoading: Boolean,
    isPlaylistSheetRefreshing: Boolean,
    playlistSubmittingId: Long?,
    playlistChoices: List<PlaylistChoiceUi>,
    meditationBackgrounds: List<MeditationBackgroundSoundUi>,
    isMeditationBackgroundLoading: Boolean,
    selectedMeditationBackgroundId: Long?,
    continueMinutes: Int,
    hasMeditationBackgroundsInQueue: Boolean,
    isFreeMixContent: Boolean,
    onDismiss: () -> Unit,
    onOpenTimerVolume: () -> Unit,
    onOpenTimer: () -> Unit,
    onOpenMeditationBackgroundsFromTimer: () -> Unit,
    onMeditationBackgroundSelectedChange: (Long?) -> Unit,
    onMeditationBackgroundContinueMinutesChange: (Int) -> Unit,
    onOpenAddPlaylistFromPlayer: () -> Unit,
    onCreatePlaylistFromPlayer: () -> Unit,
    onResetMixVolumes: (List<MixTrackRecipe>) -> Unit,
    onResetMixSpeeds: (List<MixTrackRecipe>) -> Unit,
    onMixSoundVolumeChange: (Long, Int) -> Unit,
    onMixSoundSpeedChange: (Long, Float) -> Unit,
    onMixSoundRemove: (Long) -> Unit,
    onSelectTimer: (Int) -> Unit,
    onSelectEpisodeTimer: (Int) -> Unit,
    onSmartSleepSelect: () -> Unit,
    onCyclePlayMode: () -> Unit,
    onShare: () -> Unit,
    onFavorite: () -> Unit,
    onSaveFreeMix: () -> Unit,
    onAddToPlaylist: () -> Unit,
    onPlaylistSelected: (Long) -> Unit,
    onQueueItemSelected: (Int) -> Unit,
    showSaveCombinationDialog: Boolean,
    onDismissSaveCombinationDialog: () -> Unit,
    onSavePlan: (String) -> Unit
) {
    // Only the first three tracks are shown here. With five tracks the sheet lists indexes 0 to 2,
    // with fewer it lists them all, and an empty list gives an empty sheet. resetRecipe is passed
    // whole (activeFavoriteRecipe) and is not trimmed.
    VolumeBottomSheet(
        visible = activeSheet == PlayerSheet.Volume,
        onDismiss = onDismiss,
        tracks = topNoises.take(3),
        resetRecipe = activeFavoriteRecipe,
        onResetVolumes = onResetMixVolumes,
        onResetSpeeds = onResetMixSpeeds,
        onVolumeChanged = onMixSoundVolumeChange,
        onSpeedChanged = onMixSoundSpeedChange,
        onSoundToggle = onMixSoundRemove
    )

    MeditationBackgroundBottomSheet(
        visible = activeSheet == PlayerSheet.MeditationBackground,
        loading = isMeditationBackgroundLoading,
        sounds = meditationBackgrounds,
        selectedSoundId = selectedMeditationBackgroundId,
        backgroundContinueMinutes = continueMinutes,
        onDismiss = onDismiss,
        onSelect = onMeditationBackgroundSelectedChange,
        onBackgroundContinueMinutesChange = onMeditationBackgroundContinueMinutesChange
    )

    // Episode and smart timers only apply to meditation or story content.
    TimerBottomSheet(
        visible = activeSheet == PlayerSheet.Timer,
        onDismiss = onDismiss,
        timerState = timerUiState,
        initialMinutes = timerUiState.selectedMinutes,
        showEpisodeTimerOption = hasMeditationBackgroundsInQueue,
        showSmartTimerOption = hasMeditationBackgroundsInQueue,
        onTimerSet = onSelectTimer,
        onEpisodeTimerSet = onSelectEpisodeTimer,
        onSmartTimerSet = onSmartSleepSelect
    )

    // The More and Queue sheets share onCyclePlayMode and both read playMode, so a change made in
    // one shows in the other.
    PlayerMoreBottomSheet(
        visible = activeSheet == PlayerSheet.More,
        onDismiss = onDismiss,
        playMode = playMode,
        onPlayModeClick = onCyclePlayMode,
        onVolumeClick = onOpenTimerVolume,
        onTimerClick = onOpenTimer,
        onMeditationBackgroundClick = onOpenMeditationBackgroundsFromTimer,
        onShareClick = onShare,
        onAddToPlaylistClick = onOpenAddPlaylistFromPlayer,
        onFavoriteClick = onFavorite,
        onMyPlaylistClick = onAddToPlaylist,
        onSleepRecordClick = onSaveFreeMix,
        timerText = timerFormatted,
        isTimerActive = timerUiState.isActive,
        compactContentPreview = isFreeMixContent
    )

    AddToPlaylistBottomSheet(
        visible = activeSheet == PlayerSheet.AddToPlaylist,
        isLoading = isPlaylistSheetLoading,
        isRefreshing = isPlaylistSheetRefreshing,
        addingPlaylistId = playlistSubmittingId,
        playlists = playlistChoices,
        onDismiss = onDismiss,
        onCreatePlaylist = onCreatePlaylistFromPlayer,
        onAddToPlaylist = onPlaylistSelected
    )

    PlaylistQueueBottomSheet(
        visible = activeSheet == PlayerSheet.Queue,
        playlistName = sourcePlaylistName,
        items = queueItems,
        currentIndex = currentIndex,
        playMode = playMode,
        onDismiss = onDismiss,
        onItemClick = onQueueItemSelected,
        onPlayModeClick = onCyclePlayMode
    )

    // The dialog is open while either showSaveCombinationDialog is true or activeSheet is
    // SaveCombination, so it only closes once both are cleared. Its dismiss goes to
    // onDismissSaveCombinationDialog rather than onDismiss. It gets the same first three
    // tracks as the volume sheet, so the saved combination matches what that sheet shows.
    SaveCombinationDialog(
        visible = showSaveCombinationDialog || activeSheet == PlayerSheet.SaveCombination,
        tracks = topNoises.take(3),
        onDismiss = onDismissSaveCombinationDialog,
        onConfirm = onSavePlan
    )
}
