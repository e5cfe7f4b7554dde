/*
 * Maps one row of the Room table combination_sound, which groups up to three sound ids, each
 * paired with its own volume, under a category_id.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only accessType (0) and version (null) have defaults, so every other field must be passed when
 * constructing.
 */
@Entity(tableName = "combination_sound")
data class CombinationSoundEntity(
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "category_id") val categoryId: Int?,
    val name: String?,
    val image: String?,
    val sound1Id: Int?,
    val sound1Volume: Int?,
    val sound2Id: Int?,
    val sound2Volume: Int?,
    val sound3Id: Int?,
    val sound3Volume: Int?,
    val accessType: Int? = 0,
    val version: Int? = null,
    val sort: Int?,
    val isEnabled: Int?
)
