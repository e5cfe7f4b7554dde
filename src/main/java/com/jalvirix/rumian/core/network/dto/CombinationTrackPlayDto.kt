/*
 * Carries one track's nullable playback fields and derives from them whether playback is a preview
 * and how many preview seconds apply.
 */
package com.jalvirix.rumian.core.network.dto

import java.math.BigDecimal
import java.util.Locale

data class CombinationTrackPlayDto(
    val soundId: Int? = null,
    val volume: Int? = null,
    val multiple: BigDecimal? = null,
    val playUrl: String? = null,
    val playType: String? = null,
    val version: Int? = null,
    val durationSec: Int? = null,
    val cacheKey: String? = null,
    val cachePolicy: String? = null,
    val canCache: Boolean? = null,
    val authExpiresIn: Long? = null,
    val trialSeconds: Int? = null,
    val requiresVip: Boolean? = null,
    val grantedBy: String? = null
) {
    /**
     * Values are trimmed and lowercased with the root locale, so " Preview " matches; a VIP-only
     * track with positive trialSeconds also counts.
     */
    fun isPreviewPlayback(parentPlayMode: String? = null): Boolean {
        val normalizedParentPlayMode = parentPlayMode?.trim()?.lowercase(Locale.ROOT)
        val normalizedTrackPlayType = playType?.trim()?.lowercase(Locale.ROOT)
        val normalizedGrantedBy = grantedBy?.trim()?.lowercase(Locale.ROOT)

        return normalizedParentPlayMode == "preview" ||
            normalizedTrackPlayType == "preview" ||
            normalizedGrantedBy == "preview" ||
            (requiresVip == true && (trialSeconds ?: 0) > 0)
    }

    /**
     * The track's trialSeconds wins over the parent's; zero, negative or missing gives null, and
     * 500 is clamped to 300.
     */
    fun previewSecondsOrNull(parentTrialSeconds: Int? = null): Int? {
        return (trialSeconds ?: parentTrialSeconds)
            ?.takeIf { it > 0 }
            ?.coerceIn(1, 300)
    }
}
