/*
 * Identifies one sound-category link by its two ids, which applySoundCategoryRefSync uses to name
 * the links to delete.
 */
package com.jalvirix.rumian.core.database.dao

data class SoundCategoryRefKey(
    val soundId: Int,
    val categoryId: Int
)
