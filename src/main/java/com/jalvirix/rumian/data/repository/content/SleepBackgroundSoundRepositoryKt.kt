/*
 * Turns one sync DTO into a database entity, trimming text and filling missing values with
 * defaults.
 */
@file:JvmName("SleepBackgroundSoundRepositoryKt")

package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.entity.SleepBackgroundSoundEntity
import com.jalvirix.rumian.core.network.dto.SleepBackgroundSoundSyncItemDto

internal fun SleepBackgroundSoundSyncItemDto.toEntity() = SleepBackgroundSoundEntity(
    id = id,
    name = name?.trim().orEmpty().ifBlank { "助眠底音" },
    image = image?.trim().orEmpty(),
    soundId = soundId,
    sort = sort ?: 1,
    isEnabled = isEnabled ?: 1,
    version = (version ?: 1).coerceAtLeast(1)
)
