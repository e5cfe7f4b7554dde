/*
 * Room table content_mentor_binding links content, named by type and id, to mentors, with indexes
 * for lookup from either side.
 */
package com.jalvirix.rumian.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * 内容 ID ↔ 导师 ID 绑定关系
 */
@Entity(
    tableName = "content_mentor_binding",
    primaryKeys = ["contentType", "contentId", "mentorId"],
    indices = [
        Index(value = ["mentorId"]),
        Index(value = ["contentId", "contentType"])
    ]
)
/**
 * All three ids form the key, so each content–mentor pair occurs once. The sort property is stored
 * in column sortOrder.
 */
data class ContentMentorBindingEntity(
    val contentType: Int,
    val contentId: Long,
    val mentorId: Long,
    val isDefault: Int,
    @ColumnInfo(name = "sortOrder") val sort: Int,
    val isEnabled: Int,
    val updatedAt: Long
)
