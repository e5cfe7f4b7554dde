/*
 * Plays one short cue sound per breathing step and keeps one cached MediaPlayer per raw sound, so
 * a repeated step restarts the same clip instead of creating a new player. playStep finds or
 * lazily creates the player, rewinds whichever clip was playing before, and starts the new one
 * from zero. stop rewinds every cached clip but keeps it. release frees them all once, and after
 * that every public call returns early.
 */
package com.jalvirix.rumian.feature.breathing

import android.content.Context
import android.media.MediaPlayer
import com.jalvirix.rumian.R

internal class BreathingAudioPlayer(
    context: Context
) {
    private val appContext = context.applicationContext
    /**
     * The map is keyed by raw resource id, so EXHALE and MOUTH_EXHALE share one player and one
     * cached instance.
     */
    private val players = mutableMapOf<Int, MediaPlayer>()
    private var currentPlayer: MediaPlayer? = null
    private var released = false

    fun playStep(type: BreathingStepType) {
        if (released) return
        val player = playerFor(type) ?: return
        // Only a different player is rewound here; when the same step repeats, playFromStart
        // pauses and seeks that player itself.
        if (currentPlayer != player && currentPlayer != null) {
            currentPlayer?.resetToStart()
        }
        currentPlayer = player
        player.playFromStart()
    }

    fun stop() {
        if (released) return
        players.values.forEach { it.resetToStart() }
        currentPlayer = null
    }

    fun release() {
        if (released) return
        released = true
        // Each player is stopped and released inside its own runCatching, so an exception from one
        // does not keep the others from being released.
        players.values.forEach { player ->
            runCatching {
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
            }
        }
        players.clear()
        currentPlayer = null
    }

    private fun playerFor(type: BreathingStepType): MediaPlayer? {
        val rawResId = when (type) {
            BreathingStepType.INHALE -> R.raw.inhale
            BreathingStepType.HOLD -> R.raw.hold
            BreathingStepType.EXHALE,
            BreathingStepType.MOUTH_EXHALE -> R.raw.exhale
        }
        players[rawResId]?.let { return it }
        // Players are created lazily and cached per raw resource; failures are not cached.
        val created = runCatching { MediaPlayer.create(appContext, rawResId) }
            .getOrNull()
            ?: return null
        created.isLooping = false
        players[rawResId] = created
        return created
    }

    private fun MediaPlayer.playFromStart() {
        runCatching {
            if (isPlaying) {
                pause()
            }
            seekTo(0)
            setVolume(1f, 1f)
            start()
        }
    }

    private fun MediaPlayer.resetToStart() {
        runCatching {
            if (isPlaying) {
                pause()
            }
            seekTo(0)
        }
    }
}
