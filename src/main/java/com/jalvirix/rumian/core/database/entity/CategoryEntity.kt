package com.jalvirix.rumian.core.database.entity

/**
 * Every field is non-null, including the isEnabled flag stored as Int.
 */
data class CategoryEntity(
    val id: Int,
    val moduleId: Int,
    val name: String,
    val sort: Int,
    val isEnabled: Int
)
