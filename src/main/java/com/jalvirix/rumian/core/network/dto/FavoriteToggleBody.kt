/*
 * Request body naming a favorite target; contentType and favorited stay null unless set.
 */
package com.jalvirix.rumian.core.network.dto

data class FavoriteToggleBody(
    val targetType: Int,
    val targetId: Long,
    val contentType: Int? = null,
    val favorited: Boolean? = null,
)
