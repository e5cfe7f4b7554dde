package com.jalvirix.rumian.capability.playback.launcher

import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.dto.CombinationPlayDto
import com.jalvirix.rumian.core.network.dto.CombinationTrackPlayDto
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import kotlin.math.roundToInt

/**
 * Clamp, round to one decimal, then clamp again: 1.26 gives 1.3, 2.0 gives 1.5.
 */
private fun normalizeSpeed(speed: Float): Float {
    return ((speed.coerceIn(0.5f, 1.5f) * 10f).roundToInt() / 10f).coerceIn(0.5f, 1.5f)
}

/**
 * A 200 response with null data still throws; a blank server message falls back to defaultMessage.
 */
private fun <T> ApiResponse<T>.requireData(
    defaultMessage: String
): T {
    return data.takeIf { code == 200 }
        ?: throw ApiBusinessException(
            code,
            msg.ifBlank { defaultMessage }
        )
}

/**
 * Any one signal marks preview; text compares ignore case and surrounding spaces. A null
 * canPlayFull does not count.
 */
private fun CombinationPlayDto.isPreviewPlayback(): Boolean {
    return playMode?.trim()?.lowercase() == "preview" ||
        grantedBy?.trim()?.lowercase() == "preview" ||
        canPlayFull == false ||
        (requiresVip == true && (trialSeconds ?: 0) > 0)
}

private fun CombinationTrackPlayDto.toResourcePlayInfo(parent: CombinationPlayDto): ResourcePlayInfoDto {
    val previewPlayback = isPreviewPlayback(parentPlayMode = null)
    val defaultType = if (previewPlayback) "preview" else "full"
    // Track values win and the parent fills gaps, except expiresIn, which always comes from the
    // parent.
    return ResourcePlayInfoDto(
        playType = playType?.trim()?.lowercase()?.takeIf { it.isNotBlank() } ?: defaultType,
        trialSeconds = trialSeconds ?: parent.trialSeconds,
        playUrl = playUrl,
        expiresIn = parent.expiresIn,
        authExpiresIn = authExpiresIn ?: parent.authExpiresIn,
        itemType = "sound",
        soundId = soundId?.toLong(),
        version = version,
        durationSec = durationSec,
        bytes = durationSec,
        cacheKey = cacheKey,
        cachePolicy = cachePolicy,
        canCache = canCache,
        requiresVip = requiresVip == true,
        grantedBy = grantedBy?.trim()?.takeIf { it.isNotBlank() }
            ?: parent.grantedBy?.trim()?.takeIf { it.isNotBlank() }
            ?: defaultType
    )
}

/**
 * An explicit "full" play type overrides the VIP-with-trial rule.
 */
private fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
    val playTypeNormalized = playType?.trim()?.lowercase()
    val grantedByNormalized = grantedBy?.trim()?.lowercase()
    return playTypeNormalized == "preview" ||
        grantedByNormalized == "preview" ||
        (requiresVip == true && (trialSeconds ?: 0) > 0 && playTypeNormalized != "full")
}

/**
 * Null or non-positive means no preview limit; 600 becomes 300.
 */
private fun ResourcePlayInfoDto.previewSecondsOrNull(): Int? {
    return trialSeconds
        ?.takeIf { it > 0 }
        ?.coerceIn(1, 300)
}

private fun CombinationTrackPlayDto.isPreviewPlayback(parentPlayMode: String?): Boolean {
    val playTypeNormalized = playType?.trim()?.lowercase()
    val grantedByNormalized = grantedBy?.trim()?.lowercase()
    val parentPlayModeNormalized = parentPlayMode?.trim()?.lowercase()
    return playTypeNormalized == "preview" ||
        grantedByNormalized == "preview" ||
        parentPlayModeNormalized == "preview" ||
        (requiresVip == true && (trialSeconds ?: 0) > 0 && playTypeNormalized != "full")
}

/**
 * The track's own trial length takes precedence over the parent's.
 */
private fun CombinationTrackPlayDto.previewSecondsOrNull(parentTrialSeconds: Int?): Int? {
    return (trialSeconds ?: parentTrialSeconds)
        ?.takeIf { it > 0 }
        ?.coerceIn(1, 300)
}
