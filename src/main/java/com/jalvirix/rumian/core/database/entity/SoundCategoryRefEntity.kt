/*
 * Room join table linking sounds to categories, one row per sound and category pair.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key rules out duplicate sound and category pairs; the categoryId, sort index fits
 * listing a category's sounds in sort order.
 */
@Entity(
    tableName = "sound_category_refs",
    primaryKeys = ["soundId", "categoryId"],
    indices = [
        Index(value = ["categoryId", "sort"]),
        Index(value = ["soundId"])
    ]
)
data class SoundCategoryRefEntity(
    val soundId: Int,
    val categoryId: Int,
    val sort: Int = 1,
    val isPrimary: Int = 0,
    val version: Int = 1
)
