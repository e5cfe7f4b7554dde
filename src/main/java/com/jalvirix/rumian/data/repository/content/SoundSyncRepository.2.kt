package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.dao.SoundCategoryRefKey
import com.jalvirix.rumian.core.database.entity.SoundCategoryRefEntity
import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.dto.SoundCategoryRefDeletedDto
import com.jalvirix.rumian.core.network.dto.SoundCategoryRefSyncItemDto
import com.jalvirix.rumian.core.network.dto.SoundSyncItemDto

/**
 * Missing fields fall back to defaults, and audioFile is always stored empty.
 */
private fun SoundSyncItemDto.toEntity(): SoundEntity {
    // A null, empty or whitespace-only name becomes "Sound".
    val safeName = (name?.trim() ?: "").ifBlank { "Sound" }
    return SoundEntity(
        id = id,
        categoryId = categoryId ?: 0,
        name = safeName,
        iconCode = iconCode?.trim() ?: "",
        audioFile = "",
        color = color?.trim() ?: "",
        sort = sort ?: 0,
        isEnabled = isEnabled ?: 1,
        accessType = accessType ?: 0,
        version = (version ?: 1).coerceAtLeast(1),
        durationSec = (durationSec ?: 0).coerceAtLeast(0)
    )
}

/**
 * sort and version are raised to at least 1, so both null and 0 become 1.
 */
private fun SoundCategoryRefSyncItemDto.toEntity(): SoundCategoryRefEntity {
    return SoundCategoryRefEntity(
        soundId = soundId,
        categoryId = categoryId,
        sort = (sort ?: 1).coerceAtLeast(1),
        isPrimary = isPrimary ?: 0,
        version = (version ?: 1).coerceAtLeast(1)
    )
}

/**
 * Returns null when either id is zero or negative, so the caller can skip that deletion; soundId 5
 * with categoryId 0 gives null.
 */
internal fun SoundCategoryRefDeletedDto.toKeyOrNull(): SoundCategoryRefKey? {
    if (soundId <= 0 || categoryId <= 0) {
        return null
    }
    return SoundCategoryRefKey(
        soundId = soundId,
        categoryId = categoryId
    )
}
