/*
 * Keeps a single MediaPlayer for sound event clips and exposes a StateFlow of which clip is
 * selected, whether it plays, its position, duration and any error. play() always stops the
 * previous clip first, checks the file through AudioClipWriter, then prepares and starts a new
 * player; a coroutine on the main thread polls the position while playing. End and failure release
 * the player but keep the path selected, so resume() restarts the clip from the beginning.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Plays one saved sound event clip at a time and publishes its progress; playing another clip
 * replaces the current one.
 */
@Singleton
class SleepAudioPlaybackManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val audioClipWriter: AudioClipWriter
) {
    /**
     * SupervisorJob keeps the scope usable after a progress job fails; Main.immediate runs polling
     * on the main thread without an extra dispatch when already there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val _state = MutableStateFlow(SleepAudioPlaybackState())
    val state: StateFlow<SleepAudioPlaybackState> = _state.asStateFlow()

    /**
     * Null when no clip is loaded, including after a clip ends or fails.
     */
    private var player: MediaPlayer? = null
    private var progressJob: Job? = null

    fun play(path: String) {
        stop()
        val file = audioClipWriter.existingClipFile(path)
        if (file == null) {
            // The path is kept so the UI can mark this clip's error and resume() can retry it.
            _state.value = SleepAudioPlaybackState(currentPath = path, errorMessage = "录音文件不存在或已被清理")
            return
        }
        val mediaPlayer = MediaPlayer()
        // Any exception from setting the source, preparing or starting lands in the failure
        // branch, which releases the player.
        val started = runCatching {
            mediaPlayer.setDataSource(context, Uri.fromFile(file))
            mediaPlayer.setOnCompletionListener { onPlaybackEnded() }
            mediaPlayer.setOnErrorListener { _, _, _ ->
                onPlaybackFailed(path)
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            mediaPlayer.prepare()
            mediaPlayer.start()
        }.isSuccess
        if (!started) {
            runCatching { mediaPlayer.release() }
            onPlaybackFailed(path)
            return
        }
        player = mediaPlayer
        // MediaPlayer reports -1 when the duration is unknown; the coercion turns that into 0.
        _state.value = SleepAudioPlaybackState(
            currentPath = path,
            isPlaying = true,
            positionMs = 0L,
            durationMs = mediaPlayer.duration.coerceAtLeast(0).toLong()
        )
        startProgressUpdates()
    }

    /**
     * Does nothing without a player; the position is read after pausing so the state shows where
     * playback stopped.
     */
    fun pause() {
        val mediaPlayer = player ?: return
        runCatching { if (mediaPlayer.isPlaying) mediaPlayer.pause() }
        progressJob?.cancel()
        _state.update {
            it.copy(isPlaying = false, positionMs = mediaPlayer.currentPosition.coerceAtLeast(0).toLong())
        }
    }

    fun resume() {
        val mediaPlayer = player
        if (mediaPlayer == null) {
            // A finished or failed clip has no player left, so it starts again from the beginning.
            _state.value.currentPath?.let { play(it) }
            return
        }
        if (runCatching { mediaPlayer.start() }.isFailure) {
            onPlaybackFailed(_state.value.currentPath)
            return
        }
        _state.update { it.copy(isPlaying = true, errorMessage = null) }
        startProgressUpdates()
    }

    fun stop() {
        progressJob?.cancel()
        progressJob = null
        player?.let { mediaPlayer ->
            runCatching { mediaPlayer.stop() }
            runCatching { mediaPlayer.release() }
        }
        player = null
        // Resets everything, clearing the selected path too, unlike the end and failure handlers.
        _state.value = SleepAudioPlaybackState()
    }

    /**
     * Polls every 200 ms until the player is gone; a 3,000 ms clip gets about 15 position updates.
     */
    private fun startProgressUpdates() {
        progressJob?.cancel()
        progressJob = scope.launch {
            while (isActive) {
                val mediaPlayer = player ?: break
                _state.update { it.copy(positionMs = mediaPlayer.currentPosition.coerceAtLeast(0).toLong()) }
                delay(PROGRESS_INTERVAL_MS)
            }
        }
    }

    private fun onPlaybackEnded() {
        // The finished clip stays selected at its end position; resume plays it again.
        progressJob?.cancel()
        player?.let { runCatching { it.release() } }
        player = null
        _state.update { it.copy(isPlaying = false, positionMs = it.durationMs) }
    }

    private fun onPlaybackFailed(path: String?) {
        progressJob?.cancel()
        player?.let { runCatching { it.release() } }
        player = null
        _state.value = SleepAudioPlaybackState(currentPath = path, errorMessage = "录音播放失败")
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 200L
    }
}
