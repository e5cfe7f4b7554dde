/*
 * Flattens a PlaybackState into one PlaybackUiState for the UI layer. White-noise mix fields,
 * preset mix fields, queue data, play mode, event ids and the error message are copied as they
 * are, while the optional content entry is unpacked field by field.
 */
package com.jalvirix.rumian.capability.playback.mapper

import com.jalvirix.rumian.capability.playback.model.PlaybackState
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds no state, so one shared instance can serve every injection.
 */
@Singleton
class PlaybackUiStateMapper @Inject constructor() {

    /**
     * Builds a new PlaybackUiState on each call and reads nothing but its argument.
     */
    fun map(state: PlaybackState): PlaybackUiState {
        // Content may be null, and then every content field below falls back: nullable ones become
        // null, the playing, loading and preview flags become false, and position and duration
        // become 0.
        val content = state.content
        return PlaybackUiState(
            whiteNoises = state.whiteNoise.tracks,
            mixPlayTotalMs = state.whiteNoise.mixPlayTotalMs,
            mixPlayRemainingMs = state.whiteNoise.mixPlayRemainingMs,
            mixPlayEnabled = state.whiteNoise.mixPlayEnabled,
            presetMixId = state.presetMixId,
            presetMixTitle = state.presetMixTitle,
            presetMixCoverUrl = state.presetMixCoverUrl,
            presetMixTargetType = state.presetMixTargetType,
            presetMixSoundIds = state.presetMixSoundIds,
            presetMixRecipe = state.presetMixRecipe,
            contentType = content?.type,
            contentId = content?.id,
            contentUri = content?.uri,
            contentTitle = content?.title,
            contentSubtitle = content?.subtitle,
            contentCoverUrl = content?.coverUrl,
            contentCoverResourceId = content?.coverResourceId,
            contentCoverVersion = content?.coverVersion,
            isContentPlaying = content?.isPlaying == true,
            isContentLoading = content?.isLoading == true,
            isPlaybackLoading = state.isPlaybackLoading,
            contentPositionMs = content?.positionMs ?: 0L,
            contentDurationMs = content?.durationMs ?: 0L,
            isContentPreview = content?.isPreview == true,
            contentPreviewDurationSec = content?.previewDurationSec,
            contentPreviewStartedAtMs = content?.previewStartedAtMs,
            sourcePlaylistId = state.sourcePlaylistId,
            sourcePlaylistName = state.sourcePlaylistName,
            queueItems = state.queueItems,
            currentQueueIndex = state.currentQueueIndex,
            playMode = state.playMode,
            contentCompletedEventId = state.contentCompletedEventId,
            mixCompletedEventId = state.mixCompletedEventId,
            playbackLaunchEventId = state.playbackLaunchEventId,
            errorMessage = state.errorMessage,
        )
    }
}
