/*
 * Groups one sound's resolved URI with its display fields, volume percent, optional speed, preview
 * flag and preview duration.
 */
package com.jalvirix.rumian.capability.playback.launcher

import android.net.Uri

internal data class ResolvedCombinationTrack(
    val soundId: Long,
    val uri: Uri,
    val title: String,
    val iconCode: String?,
    val colorHex: String?,
    val volumePercent: Int,
    val speed: Float?,
    val isPreview: Boolean,
    val previewDurationSec: Int?
)
