package com.jalvirix.rumian.core.database.model

import androidx.room.ColumnInfo

/**
 * Pairs a mentor with its binding. The mentor's own order (mentorSort) and the binding's order
 * (bindingSort) are kept as separate fields. isDefault is held as an Int, not a Boolean. The
 * mentor query reads content_mentor rows only, so the two binding fields come back null there.
 */
data class ContentMentorWithBinding(
    val id: Long,
    val name: String,
    val title: String?,
    val avatar: String?,
    @ColumnInfo(name = "sort") val mentorSort: Int,
    val isDefault: Int?,
    val bindingSort: Int?
)
