package com.jalvirix.rumian.core.network.dto

/**
 * 播放授权返回。
 */
data class ResourcePlayInfoDto(
    val playType: String? = null,
    val trialSeconds: Int? = null,
    val playUrl: String? = null,
    val expiresIn: Long? = null,
    val authExpiresIn: Long? = null,
    val resourceType: String? = null,
    val resourceId: Long? = null,
    val version: Int? = null,
    val durationSec: Int? = null,
    val totalDurationSec: Int? = null,
    val bgmSoundId: Int? = null,
    val bgmVolume: Int? = null,
    val cacheKey: String? = null,
    val cachePolicy: String? = null,
    val canCache: Boolean? = null,
    val requiresVip: Boolean? = null,
    val grantedBy: String? = null,
)
