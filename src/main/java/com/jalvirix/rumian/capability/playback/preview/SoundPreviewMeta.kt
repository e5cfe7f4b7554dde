/*
 * Plain data holder for a sound's id, title, optional icon and color codes, and a nullable enabled
 * flag defaulting to 1.
 */
package com.jalvirix.rumian.capability.playback.preview

data class SoundPreviewMeta(
    val soundId: Long,
    val title: String,
    val iconCode: String? = null,
    val colorHex: String? = null,
    val isEnabled: Int? = 1
)
