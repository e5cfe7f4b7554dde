package com.jalvirix.rumian.feature.sleep.ritual

import android.content.Context
import android.media.MediaPlayer
import com.jalvirix.rumian.R

/**
 * Plays the short cue that marks the start of a ritual step. Each call makes its own player and
 * releases it when the clip ends, so nothing has to be released by the caller.
 */
object SleepRitualCuePlayer {
    fun playStepStart(context: Context) {
        // A cue that fails to load or start is skipped; the step itself goes on.
        val player = runCatching {
            MediaPlayer.create(context.applicationContext, R.raw.sleep_ritual_step_start_cue)
        }.getOrNull() ?: return
        player.setOnCompletionListener { it.release() }
        runCatching { player.start() }.onFailure { player.release() }
    }
}
