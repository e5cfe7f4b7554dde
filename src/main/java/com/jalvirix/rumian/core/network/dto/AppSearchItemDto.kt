/*
 * Describes one search result; every field has a default, so it can be constructed with any field
 * omitted.
 */
package com.jalvirix.rumian.core.network.dto

data class AppSearchItemDto(
    val id: Long = 0L,
    val sourceType: String? = null,
    val bizType: String? = null,
    val name: String? = null,
    val image: String? = null,
    val contentType: Int? = null,
    val contentId: Long? = null,
    val routeKey: String? = null,
    val version: Int? = null,
    val iconCode: String? = null,
    val color: String? = null,
    val isEnabled: Int? = null,
    val accessType: Int? = null,
    val imageCacheKey: String? = null,
    val tags: List<ContentTagDto>? = null,
)
