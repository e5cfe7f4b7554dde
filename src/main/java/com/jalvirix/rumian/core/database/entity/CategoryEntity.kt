/*
 * Maps one row of the Room table category, keyed by id and linked to a module through module_id.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The sort property is stored in the column value.
 */
@Entity(tableName = "category")
data class CategoryEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "module_id") val moduleId: Int,
    val name: String,
    @ColumnInfo(name = "value") val sort: Int,
    val isEnabled: Int
)
