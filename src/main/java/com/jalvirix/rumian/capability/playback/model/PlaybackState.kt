/*
 * An immutable snapshot of playback: optional content, the white-noise tracks, preset mix and
 * source playlist details, and the queue with its current index. The flags in the body are
 * recomputed from content and whiteNoise on each read, so they never disagree with those fields.
 */
package com.jalvirix.rumian.capability.playback.model

data class PlaybackState(
    val content: ContentPlaybackState? = null,
    val whiteNoise: WhiteNoisePlaybackState = WhiteNoisePlaybackState(),
    val presetMixId: Long? = null,
    val presetMixTitle: String? = null,
    val presetMixCoverUrl: String? = null,
    val presetMixTargetType: Int? = null,
    val presetMixSoundIds: List<Long> = emptyList(),
    val presetMixRecipe: List<MixTrackRecipe> = emptyList(),
    val sourcePlaylistId: Long? = null,
    val sourcePlaylistName: String? = null,
    val queueItems: List<PlaybackQueueItem> = emptyList(),
    val currentQueueIndex: Int = -1,
    val playMode: PlayMode = PlayMode.SEQUENTIAL,
    val contentCompletedEventId: Long = 0,
    val mixCompletedEventId: Long = 0,
    val playbackLaunchEventId: Long = 0,
    val isPlaybackLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    val isContentActive: Boolean
        get() = content != null

    val isWhiteNoisePlaying: Boolean
        get() = whiteNoise.tracks.any { it.isPlaying }

    /**
     * True if content is playing or any white-noise track is; a null content counts as not
     * playing.
     */
    val isAnyPlaying: Boolean
        get() = (content?.isPlaying == true) || isWhiteNoisePlaying
}
