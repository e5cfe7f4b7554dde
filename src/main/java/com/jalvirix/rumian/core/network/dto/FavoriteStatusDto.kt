/*
 * Says whether one user has favorited the target given by type and id.
 */
package com.jalvirix.rumian.core.network.dto

data class FavoriteStatusDto(
    val userId: Long,
    val targetType: Int,
    val targetId: Long,
    val favorited: Boolean,
)
