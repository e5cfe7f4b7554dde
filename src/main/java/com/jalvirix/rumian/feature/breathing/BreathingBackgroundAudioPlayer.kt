/*
 * Loops one background track from a URL through a single ExoPlayer at a fixed reduced volume.
 * playLoop reloads media only when the trimmed URL changes or the player has gone idle; otherwise
 * it just resumes playback. A blank URL stops playback. stop clears the media and the remembered
 * URL, so the next playLoop prepares again. After release, every call is ignored.
 */
package com.jalvirix.rumian.feature.breathing

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class BreathingBackgroundAudioPlayer(
    context: Context
) {
    private val player = ExoPlayer.Builder(context.applicationContext)
        .build()
        .apply {
            repeatMode = Player.REPEAT_MODE_ONE
            volume = BACKGROUND_VOLUME
        }
    private var currentUrl: String? = null
    private var released = false

    fun playLoop(url: String) {
        if (released) return
        val normalizedUrl = url.trim()
        if (normalizedUrl.isBlank()) {
            stop()
            return
        }
        // For example, calling playLoop twice with the same URL while it plays skips setMediaItem
        // and prepare, so the track keeps its position.
        val shouldPrepare = currentUrl != normalizedUrl || player.playbackState == Player.STATE_IDLE
        if (!shouldPrepare) {
            player.repeatMode = Player.REPEAT_MODE_ONE
            player.playWhenReady = true
            return
        }
        currentUrl = normalizedUrl
        player.setMediaItem(MediaItem.fromUri(normalizedUrl))
        player.repeatMode = Player.REPEAT_MODE_ONE
        player.volume = BACKGROUND_VOLUME
        player.prepare()
        player.playWhenReady = true
    }

    fun stop() {
        if (released) return
        currentUrl = null
        player.stop()
        player.clearMediaItems()
    }

    fun release() {
        if (released) return
        released = true
        currentUrl = null
        player.release()
    }

    private companion object {
        private const val BACKGROUND_VOLUME = 0.62f
    }
}
