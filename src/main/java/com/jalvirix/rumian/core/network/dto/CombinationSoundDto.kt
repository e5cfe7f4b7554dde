/*
 * Network record for one combination of up to three sounds, each paired with its own volume.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Only id is non-null; accessType, version and tags default to null when omitted.
 */
data class CombinationSoundDto(
    val id: Long,
    val categoryId: Int?,
    val name: String?,
    val image: String?,
    val sound1Id: Int?,
    val sound1Volume: Int?,
    val sound2Id: Int?,
    val sound2Volume: Int?,
    val sound3Id: Int?,
    val sound3Volume: Int?,
    val accessType: Int? = null,
    val version: Int? = null,
    val sort: Int?,
    val isEnabled: Int?,
    val tags: List<ContentTagDto>? = null
)
