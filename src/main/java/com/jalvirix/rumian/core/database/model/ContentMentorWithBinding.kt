package com.jalvirix.rumian.core.database.model

/**
 * Pairs a mentor with its binding. The mentor's own order (mentorSort) and the binding's order
 * (bindingSort) are kept as separate fields. isDefault is held as an Int, not a Boolean.
 */
data class ContentMentorWithBinding(
    val id: Long,
    val name: String,
    val title: String?,
    val avatar: String?,
    val mentorSort: Int,
    val isDefault: Int,
    val bindingSort: Int
)
