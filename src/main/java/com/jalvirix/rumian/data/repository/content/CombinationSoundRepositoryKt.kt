/*
 * Converts a network combination sound DTO into its Room entity, copying each field across for the
 * repository to store.
 */
package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity
import com.jalvirix.rumian.core.network.dto.CombinationSoundDto

/**
 * Only accessType gets a default: null becomes 0, and every other field is copied as it is.
 */
internal fun CombinationSoundDto.toEntity(): CombinationSoundEntity = CombinationSoundEntity(
    id = id,
    categoryId = categoryId,
    name = name,
    image = image,
    sound1Id = sound1Id,
    sound1Volume = sound1Volume,
    sound2Id = sound2Id,
    sound2Volume = sound2Volume,
    sound3Id = sound3Id,
    sound3Volume = sound3Volume,
    accessType = accessType ?: 0,
    version = version,
    sort = sort,
    isEnabled = isEnabled
)
