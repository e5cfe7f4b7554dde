/*
 * Maps string dataset keys to version entries; generatedAt may be null.
 */
package com.jalvirix.rumian.core.network.dto

data class ContentManifestDto(
    val generatedAt: Long? = null,
    val datasets: Map<String, ContentManifestItemDto> = emptyMap()
)
