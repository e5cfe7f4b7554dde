/*
 * Models one playlist: its owner, name, cover details, sort order, item count and timestamps.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Only id and userId are required, and items may be null rather than empty.
 */
data class PlaylistDto(
    val id: Long,
    val userId: Long,
    val name: String?,
    val cover: String?,
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val sort: Int?,
    val itemCount: Int?,
    val createTime: String?,
    val updateTime: String?,
    val items: List<PlaylistItemDto>? = null,
)
