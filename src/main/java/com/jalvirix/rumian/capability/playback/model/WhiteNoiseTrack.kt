/*
 * Describes one white noise sound's playback settings with read-only fields, so a change means
 * building a new instance, for example with copy.
 */
package com.jalvirix.rumian.capability.playback.model

import android.net.Uri

/**
 * Only soundId, uri, volume and isBackground must be given; every preview field starts null,
 * isPlaying starts true and speed starts at 1.
 */
data class WhiteNoiseTrack(
    val soundId: Long,
    val uri: Uri,
    val volume: Float,
    val speed: Float = 1f,
    val isBackground: Boolean,
    val title: String? = null,
    val iconCode: String? = null,
    val isPlaying: Boolean = true,
    val isPreview: Boolean = false,
    val previewDurationSec: Int? = null,
    val previewRemainingSec: Int? = null,
    val previewStartedAtMs: Long? = null,
    val colorHex: String? = null
)
