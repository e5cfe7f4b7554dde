/*
 * Bundles a sound entity with its URI, volume percentage and optional preview length as one
 * read-only value.
 */
package com.jalvirix.rumian.capability.playback.launcher

import android.net.Uri
import com.jalvirix.rumian.core.database.entity.SoundEntity

/**
 * Equality compares all five fields, so two tracks that differ only in volume are unequal.
 */
internal data class OfflineMixTrack(
    val sound: SoundEntity,
    val uri: Uri,
    val volumePercent: Int,
    val resourcePreview: Boolean,
    val previewDurationSec: Int?
)
