/*
 * Tag record; every field, id included, is nullable and defaults to null.
 */
package com.jalvirix.rumian.core.network.dto

data class ContentTagDto(
    val id: Long? = null,
    val name: String? = null,
    val sort: Int? = null,
    val isVisible: Int? = null,
    val isPrimary: Int? = null,
)
