/*
 * Room table content_mentor holds one row per mentor, keyed by id alone, with isEnabled indexed.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * 导师实体，对应 content_mentor 表
 */
@Entity(
    tableName = "content_mentor",
    primaryKeys = ["id"],
    indices = [Index(value = ["isEnabled"])]
)
/**
 * Only name is required text here, while title and avatar may be null.
 */
data class ContentMentorEntity(
    val id: Long,
    val name: String,
    val title: String?,
    val avatar: String?,
    val sort: Int,
    val isEnabled: Int,
    val updatedAt: Long
)
