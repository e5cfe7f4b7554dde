/*
 * Describes one link between a sound and a category, where only the two ids are required.
 */
package com.jalvirix.rumian.core.network.dto

data class SoundCategoryRefSyncItemDto(
    val soundId: Int,
    val categoryId: Int,
    val sort: Int? = null,
    val isPrimary: Int? = null,
    val version: Int? = null,
)
