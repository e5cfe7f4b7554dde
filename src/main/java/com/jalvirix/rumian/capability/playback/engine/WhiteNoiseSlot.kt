/*
 * Holds one ExoPlayer and the settings of whatever sound currently occupies it, with a generation
 * counter that acts as a token. occupy and clear each bump the generation, while the update
 * methods change settings in place. A caller that saved the token from occupy can check
 * isSameGeneration after asynchronous work to see whether the slot was reused or emptied in the
 * meantime.
 */
package com.jalvirix.rumian.capability.playback.engine

import android.net.Uri
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Job

internal class WhiteNoiseSlot(
    val player: ExoPlayer
) {
    /**
     * A non-null soundId is what marks the slot occupied. clear resets it and every other field to
     * its default.
     */
    var soundId: Long? = null
        private set
    var sourceUri: Uri? = null
        private set
    var volume: Float = DEFAULT_VOLUME
        private set
    var speed: Float = DEFAULT_SPEED
        private set
    var isBackground: Boolean = false
        private set
    var loop: Boolean = true
        private set
    var isPreview: Boolean = false
        private set
    var previewDurationSec: Int? = null
        private set
    var startedAtMs: Long = 0L
        private set

    /**
     * Publicly settable and left untouched by occupy and clear, so whoever starts or replaces an
     * operation job must manage it.
     */
    var opJob: Job? = null

    var generation: Long = 0L
        private set

    fun isOccupied(): Boolean = soundId != null

    fun occupy(
        soundId: Long,
        sourceUri: Uri,
        volume: Float,
        speed: Float,
        isBackground: Boolean,
        loop: Boolean,
        isPreview: Boolean,
        previewDurationSec: Int?,
        startedAtMs: Long
    ): Long {
        generation++
        this.soundId = soundId
        this.sourceUri = sourceUri
        this.volume = volume
        this.speed = speed
        this.isBackground = isBackground
        this.loop = loop
        this.isPreview = isPreview
        this.previewDurationSec = previewDurationSec
        this.startedAtMs = startedAtMs
        return generation
    }

    /**
     * 仅更新音量，不改变 generation。
     */
    fun updateVolume(volume: Float) {
        this.volume = volume
    }

    /**
     * 仅更新倍速，不改变 generation。
     */
    fun updateSpeed(speed: Float) {
        this.speed = speed
    }

    /**
     * 仅更新后台状态，不改变 generation。
     */
    fun updateBackground(isBackground: Boolean) {
        this.isBackground = isBackground
    }

    /**
     * 仅更新播放模式（sourceUri、loop、isPreview、previewDurationSec），不改变 generation。
     */
    fun updatePlaybackMode(
        sourceUri: Uri,
        loop: Boolean,
        isPreview: Boolean,
        previewDurationSec: Int?
    ) {
        this.sourceUri = sourceUri
        this.loop = loop
        this.isPreview = isPreview
        this.previewDurationSec = previewDurationSec
    }

    fun clear() {
        // Incrementing here as well as in occupy invalidates any token handed out before clearing,
        // even if the same sound occupies the slot again later.
        generation++
        soundId = null
        sourceUri = null
        volume = DEFAULT_VOLUME
        speed = DEFAULT_SPEED
        isBackground = false
        loop = true
        isPreview = false
        previewDurationSec = null
        startedAtMs = 0L
    }

    fun isSameGeneration(expected: Long): Boolean = generation == expected

    companion object {
        private const val DEFAULT_VOLUME = 1f
        private const val DEFAULT_SPEED = 1f
    }
}
