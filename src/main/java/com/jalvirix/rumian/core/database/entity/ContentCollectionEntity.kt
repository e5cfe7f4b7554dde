/*
 * Room table content_collection stores one row per collection, keyed by id together with content
 * type. Indexes on category_id, on isEnabled, and on category_id with content_type serve filters
 * by category, by enabled state, or by category within a type.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * 合集实体，对应 content_collection 表
 */
@Entity(
    tableName = "content_collection",
    primaryKeys = ["id", "content_type"],
    indices = [
        Index(value = ["category_id"]),
        Index(value = ["isEnabled"]),
        Index(value = ["category_id", "content_type"])
    ]
)
/**
 * The same id under two content types, such as (5, 1) and (5, 2), gives two distinct rows. SQL
 * must use display_order for sort, while other columns keep their property names.
 */
data class ContentCollectionEntity(
    val id: Long,
    @ColumnInfo(name = "content_type") val contentType: Int,
    @ColumnInfo(name = "category_id") val categoryId: Int?,
    val name: String?,
    val image: String?,
    val cardTag: String?,
    val cardBrief: String?,
    val description: String?,
    val tags: String?,
    val properties: String?,
    val difficulty: Int?,
    val deviceRequirement: String?,
    val suitablePeople: String?,
    val backgroundColor: String?,
    val accessType: Int?,
    @ColumnInfo(name = "display_order") val sort: Int?,
    val isEnabled: Int?,
    val version: Int?,
    val updatedAt: Long
)
