/*
 * Routes UI playback commands either to content audio or to white-noise layers, and sends next and
 * previous to PlaybackNavigator. play, pause and togglePlayPause each read one state snapshot.
 * Content takes priority when isContentActive is true. Otherwise white noise is handled only if
 * any tracks exist, and with neither the call does nothing. White noise is paused or resumed by
 * calling toggleWhiteNoise on each track that is not yet in the wanted state.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import javax.inject.Inject
import javax.inject.Singleton

/**
 * PlaybackSessionController 的实现
 *
 * 协调 AudioPlaybackManager 与 PlaybackNavigator，为 UI 层提供统一的播放控制入口。
 */
@Singleton
class PlaybackSessionControllerImpl @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val playbackNavigator: PlaybackNavigator,
) : PlaybackSessionController {

    override suspend fun play() {
        val state = playbackManager.state.value
        when {
            // 内容音频播放场景：内容会话 + 未播放 → 恢复内容播放
            state.isContentActive -> {
                // resumeContent is called only when content is not already playing, so a repeated
                // play call does nothing.
                if (!state.isContentPlaying) {
                    playbackManager.resumeContent()
                }
            }
            // 白噪音独立播放场景：有白噪音 → 恢复白噪音
            state.whiteNoises.isNotEmpty() -> {
                resumeWhiteNoiseSession(state)
            }
        }
    }

    override suspend fun pause() {
        val state = playbackManager.state.value
        when {
            // 内容音频播放场景：内容会话 + 正在播放 → 暂停内容
            state.isContentActive -> {
                // Likewise, pauseContent runs only while content is playing.
                if (state.isContentPlaying) {
                    playbackManager.pauseContent()
                }
            }
            // 白噪音独立播放场景：有白噪音 → 暂停白噪音
            state.whiteNoises.isNotEmpty() -> {
                pauseWhiteNoiseSession(state)
            }
        }
    }

    override suspend fun togglePlayPause() {
        val state = playbackManager.state.value
        when {
            // 内容音频播放场景：内容会话 → 暂停/恢复内容
            state.isContentActive -> {
                if (state.isContentPlaying) {
                    playbackManager.pauseContent()
                } else {
                    playbackManager.resumeContent()
                }
            }
            // 白噪音独立播放场景：切换所有白噪音播放状态
            state.whiteNoises.isNotEmpty() -> {
                // This branch uses the overall isWhiteNoisePlaying flag. When it is true, every
                // playing track is toggled off; otherwise every stopped track is toggled on.
                if (state.isWhiteNoisePlaying) {
                    pauseWhiteNoiseSession(state)
                } else {
                    resumeWhiteNoiseSession(state)
                }
            }
        }
    }

    override suspend fun playNext(userInitiated: Boolean) {
        // A user-initiated next first goes to onManualEpisodeAdvance, and a true result means the
        // manager has handled it, so the navigator is skipped. Automatic advances (userInitiated
        // false) always go straight to the navigator.
        if (userInitiated && playbackManager.onManualEpisodeAdvance()) {
            return
        }
        playbackNavigator.playNext()
    }

    override suspend fun playPrevious() {
        playbackNavigator.playPrevious()
    }

    override suspend fun seekMixPosition(positionMs: Long) {
        playbackManager.seekMixPosition(positionMs)
    }

    /**
     * Reads the flag from the state passed in, not from the manager's current state.
     */
    override fun canPlayNext(state: PlaybackUiState): Boolean {
        return state.hasNext
    }

    override fun canPlayPrevious(state: PlaybackUiState): Boolean {
        return state.hasPrevious
    }

    /**
     * 恢复白噪音播放（仅切换未在播放的白噪音）
     */
    private suspend fun resumeWhiteNoiseSession(state: PlaybackUiState) {
        // Filters the snapshot passed in, so three tracks with one playing lead to two toggle
        // calls.
        state.whiteNoises.filter { !it.isPlaying }.forEach { track ->
            playbackManager.toggleWhiteNoise(track.soundId)
        }
    }

    /**
     * 暂停白噪音播放（仅切换正在播放的白噪音）
     */
    private suspend fun pauseWhiteNoiseSession(state: PlaybackUiState) {
        state.whiteNoises.filter { it.isPlaying }.forEach { track ->
            playbackManager.toggleWhiteNoise(track.soundId)
        }
    }
}
