/*
 * Plays a looping preview of a chosen wake ringtone on the alarm audio stream, keeping at most one
 * MediaPlayer; every new play, failure and release goes through stop, which frees the current
 * player.
 */
package com.jalvirix.rumian.capability.alarm

import android.content.Context
import android.media.MediaPlayer

class WakeRingtonePreviewPlayer(context: Context) {
    private val appContext = context.applicationContext
    private var mediaPlayer: MediaPlayer? = null

    fun play(ringtoneCode: String) {
        // Stopping first frees any running preview, so two never overlap.
        stop()
        val uri = WakeRingtoneResolver.resolveUri(
            context = appContext,
            code = ringtoneCode,
        ) ?: return

        runCatching {
            // The player is stored before setup, so stop can release it if a later step throws.
            MediaPlayer().also { mediaPlayer = it }.apply {
                setAudioAttributes(WakeRingtoneResolver.audioAttributes())
                setDataSource(appContext, uri)
                isLooping = true
                setOnCompletionListener {
                    if (!isLooping) {
                        stop()
                    }
                }
                prepare()
                start()
            }
        }.onFailure {
            stop()
        }
    }

    fun stop() {
        runCatching { mediaPlayer?.stop() }
        runCatching { mediaPlayer?.release() }
        mediaPlayer = null
    }

    fun release() {
        stop()
    }
}
