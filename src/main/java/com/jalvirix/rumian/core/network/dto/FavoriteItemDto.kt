/*
 * Favorite entry that pairs a target type and id with display data; favoriteId, targetType and
 * targetId must be non-null.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * contentType through durationSec are nullable but have no defaults, so every constructor call
 * must pass them; favorited defaults to true.
 */
data class FavoriteItemDto(
    val favoriteId: Long,
    val userId: Long? = null,
    val targetType: Int,
    val targetId: Long,
    val contentType: Int?,
    val title: String?,
    val cover: String?,
    val brief: String?,
    val durationSec: Int?,
    val favoriteTime: String? = null,
    val favorited: Boolean = true,
    val updateTimeMillis: Long? = null,
    val backgroundColor: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val soundName1: String? = null,
    val soundName2: String? = null,
    val soundName3: String? = null,
)
