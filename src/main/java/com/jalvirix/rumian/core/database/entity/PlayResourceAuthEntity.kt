/*
 * Defines a Room table row that stores one playback authorization per resource and play type, with
 * preview limits, caching rules, an optional play URL with its expiry, and the authorized user and
 * times.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Rows are unique per resourceType, resourceId and playType triple; both timestamps default to
 * construction time.
 */
@Entity(tableName = "play_resource_auth", primaryKeys = ["resourceType", "resourceId", "playType"])
data class PlayResourceAuthEntity(
    val resourceType: String,
    val resourceId: Long,
    val playType: String,
    val isPreview: Boolean,
    val trialSeconds: Int? = null,
    val durationSec: Int? = null,
    val totalDurationSec: Int? = null,
    val version: Int? = null,
    val cacheKey: String,
    val cachePolicy: String? = null,
    val canCache: Boolean = true,
    val playUrl: String? = null,
    val expiresInSec: Long? = null,
    @ColumnInfo(name = "expiresAt") val expiresAtMs: Long = 0,
    val requiresVip: Boolean = false,
    val grantedBy: String? = null,
    val bgmSoundId: Int? = null,
    val bgmVolume: Int? = null,
    val authorizedUserId: Long = 0L,
    val authorizedAtMs: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "lastUsedAt") val lastUsedAtMs: Long = System.currentTimeMillis()
)
