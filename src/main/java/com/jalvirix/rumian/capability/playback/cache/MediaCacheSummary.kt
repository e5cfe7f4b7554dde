/*
 * Holds total cache bytes, split into audio and image bytes, beside each kind's byte limit.
 */
package com.jalvirix.rumian.capability.playback.cache

data class MediaCacheSummary(
    val totalBytes: Long,
    val audioBytes: Long,
    val imageBytes: Long,
    val audioLimitBytes: Long,
    val imageLimitBytes: Long,
)
