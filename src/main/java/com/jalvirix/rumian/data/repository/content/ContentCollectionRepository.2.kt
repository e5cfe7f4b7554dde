package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.network.dto.ContentCollectionDto
import com.jalvirix.rumian.core.network.dto.ContentTagDto
import org.json.JSONArray
import org.json.JSONObject

/**
 * Maps one DTO to a row stamped with now as syncedAt; difficulty is clamped, so 7 becomes 5 and 0
 * becomes 1.
 */
private fun ContentCollectionDto.toEntity(
    contentTypeFallback: Int,
    now: Long
): ContentCollectionEntity {
    return ContentCollectionEntity(
        id = id,
        contentType = contentType ?: contentTypeFallback,
        categoryId = categoryId,
        name = name,
        image = image,
        cardTag = cardTag ?: tags.toPrimaryTagName(),
        cardBrief = cardBrief,
        description = description,
        tags = tags.toDisplayTags(),
        properties = properties,
        difficulty = difficulty?.coerceIn(1, 5),
        deviceRequirement = deviceRequirement?.trim(),
        // Blank suitablePeople falls back to suitableEnvironment
        suitablePeople = suitablePeople?.takeIf { it.isNotBlank() }?.trim()
            ?: suitableEnvironment?.trim(),
        backgroundColor = backgroundColor,
        accessType = accessType,
        sort = sort,
        isEnabled = isEnabled,
        version = version,
        syncedAt = now
    )
}

private fun List<ContentTagDto>?.toDisplayTags(): String? {
    // Null isVisible counts as visible. Tags sort by sort then id, with missing values last, and
    // the first of each trimmed, case-insensitive name wins. No tags gives null, not "[]".
    return this.orEmpty()
        .filter { it.isVisible != 0 }
        .sortedWith(compareBy<ContentTagDto> { it.sort ?: Int.MAX_VALUE }.thenBy { it.id ?: Long.MAX_VALUE })
        .filter { !it.name.isNullOrBlank() }
        .distinctBy { it.name!!.trim().lowercase() }
        .takeIf { it.isNotEmpty() }
        ?.let { safeTags ->
            val array = JSONArray()
            safeTags.forEach { tag ->
                array.put(
                    JSONObject()
                        .put("id", tag.id)
                        .put("name", tag.name?.trim().orEmpty())
                        .put("sort", tag.sort)
                        .put("isVisible", tag.isVisible)
                        .put("isPrimary", tag.isPrimary)
                )
            }
            array.toString()
        }
}

private fun List<ContentTagDto>?.toPrimaryTagName(): String? {
    // Ignores visibility. Null isPrimary ranks as 0, and among equal ranks the lowest sort wins.
    return this.orEmpty()
        .sortedWith(compareByDescending<ContentTagDto> { it.isPrimary ?: 0 }.thenBy { it.sort ?: Int.MAX_VALUE })
        .mapNotNull { it.name?.trim()?.takeIf(String::isNotBlank) }
        .firstOrNull()
}
