/*
 * Turns a server category item into a Room entity, or into null when its id, module id or name is
 * unusable, so callers can skip that item.
 */
@file:JvmName("CategorySyncRepositoryKt")

package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.entity.CategoryEntity
import com.jalvirix.rumian.core.network.dto.CategorySyncItemDto

internal fun CategorySyncItemDto.toEntityOrNull(): CategoryEntity? {
    if (id <= 0 || moduleId <= 0) return null
    // A null name becomes empty and then fails the blank check; "  Books " is stored as "Books".
    val safeName = name?.trim().orEmpty()
    if (safeName.isBlank()) return null
    return CategoryEntity(
        id = id,
        moduleId = moduleId,
        name = safeName,
        sort = sort ?: 0,
        isEnabled = isEnabled ?: 1,
    )
}
