/*
 * Mentor record where only id is required; isEnabled defaults to 1, not null.
 */
package com.jalvirix.rumian.core.network.dto

data class ContentMentorDto(
    val id: Long,
    val name: String? = null,
    val title: String? = null,
    val avatar: String? = null,
    val sort: Int? = null,
    val isDefault: Int? = null,
    val isEnabled: Int? = 1,
)
