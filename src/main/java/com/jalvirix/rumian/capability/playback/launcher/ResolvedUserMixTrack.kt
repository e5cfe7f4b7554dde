/*
 * Pairs a stored sound entity with its resolved URI, volume percent, required speed and preview
 * settings.
 */
package com.jalvirix.rumian.capability.playback.launcher

import android.net.Uri
import com.jalvirix.rumian.core.database.entity.SoundEntity

internal data class ResolvedUserMixTrack(
    val sound: SoundEntity,
    val uri: Uri,
    val volumePercent: Int,
    val speed: Float,
    val isPreview: Boolean,
    val previewDurationSec: Int?
)
