/*
 * Carries one content collection as received over the network: display text, image, tags,
 * difficulty, audience, colour, access, ordering and version values.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Only id is required; every other field defaults to null, so each may be absent and callers must
 * handle that case.
 */
data class ContentCollectionDto(
    val id: Long,
    val contentType: Int? = null,
    val categoryId: Int? = null,
    val name: String? = null,
    val image: String? = null,
    val cardTag: String? = null,
    val cardBrief: String? = null,
    val description: String? = null,
    val tags: List<ContentTagDto>? = null,
    val properties: String? = null,
    val difficulty: Int? = null,
    val deviceRequirement: String? = null,
    val suitableEnvironment: String? = null,
    val suitablePeople: String? = null,
    val backgroundColor: String? = null,
    val accessType: Int? = null,
    val sort: Int? = null,
    val isEnabled: Int? = null,
    val version: Int? = null
)
