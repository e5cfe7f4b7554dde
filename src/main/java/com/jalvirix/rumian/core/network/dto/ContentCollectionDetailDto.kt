/*
 * Bundles a collection, its mentors and a default mentor id, all nullable.
 */
package com.jalvirix.rumian.core.network.dto

data class ContentCollectionDetailDto(
    val content: ContentCollectionDto? = null,
    val mentors: List<ContentMentorDto>? = null,
    val defaultMentorId: Long? = null
)
