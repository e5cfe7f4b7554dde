/*
 * Decides whether play info means preview playback and bounds the trial length.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto

internal fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
    // Case and surrounding spaces are ignored, so " Preview " matches.
    val playTypeValue = playType?.trim()?.lowercase()
    val grantedByValue = grantedBy?.trim()?.lowercase()
    val isSampleType = playTypeValue == "preview" || grantedByValue == "preview"
    if (isSampleType) {
        return true
    }
    // Otherwise a VIP-only resource with a positive trial counts as preview.
    return requiresVip == true && (trialSeconds ?: 0) > 0
}

/**
 * 600 becomes 300, and 0 or null gives null.
 */
internal fun ResourcePlayInfoDto.previewSecondsOrNull(): Int? = trialSeconds?.takeIf { it > 0 }?.coerceIn(1, 300)
