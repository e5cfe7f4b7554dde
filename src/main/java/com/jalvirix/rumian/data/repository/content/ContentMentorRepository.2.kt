package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.database.entity.ContentMentorBindingEntity
import com.jalvirix.rumian.core.database.entity.ContentMentorEntity
import com.jalvirix.rumian.core.network.dto.AudioDto
import com.jalvirix.rumian.core.network.dto.ContentCollectionDto
import com.jalvirix.rumian.core.network.dto.ContentMentorDto
import com.jalvirix.rumian.core.network.dto.ContentTagDto
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * A missing or blank name gets a fixed fallback label, and sort and isEnabled default to 1.
 */
private fun ContentMentorDto.toMentorEntity(now: Long): ContentMentorEntity {
    return ContentMentorEntity(
        id = id,
        name = name?.trim().orEmpty().ifBlank { "导师" },
        title = title?.trim()?.takeIf { it.isNotBlank() },
        avatar = avatar?.trim()?.takeIf { it.isNotBlank() },
        sort = sort ?: 1,
        isEnabled = isEnabled ?: 1,
        updatedAt = now
    )
}

private fun ContentMentorDto.toBindingEntity(
    contentType: Int,
    contentId: Long,
    defaultMentorId: Long?,
    now: Long
): ContentMentorBindingEntity {
    // The server's own flag wins; otherwise the binding is default only when its mentor matches
    // defaultMentorId.
    val isDefaultMentor = if (isDefault == 1) {
        1
    } else if (defaultMentorId != null && defaultMentorId == id) {
        1
    } else {
        0
    }

    return ContentMentorBindingEntity(
        contentType = contentType,
        contentId = contentId,
        mentorId = id,
        isDefault = isDefaultMentor,
        sort = sort ?: 1,
        isEnabled = isEnabled ?: 1,
        updatedAt = now
    )
}

private fun ContentCollectionDto.toEntity(
    contentTypeFallback: Int,
    now: Long
): ContentCollectionEntity {
    // Difficulty is clamped to 1..5, so 7 becomes 5 and 0 becomes 1. suitablePeople is used unless
    // it is null or blank, then suitableEnvironment.
    return ContentCollectionEntity(
        id = id,
        type = contentType ?: contentTypeFallback,
        categoryId = categoryId,
        name = name,
        image = image,
        cardTag = cardTag ?: toPrimaryTagName(tags),
        cardBrief = cardBrief,
        description = description,
        tags = toDisplayTags(tags),
        properties = properties,
        difficulty = difficulty?.coerceIn(1, 5),
        device = deviceRequirement?.trim(),
        suitable = suitablePeople?.takeIf { it.isNotBlank() }?.trim() ?: suitableEnvironment?.trim(),
        backgroundColor = backgroundColor,
        accessType = accessType,
        sort = sort,
        isEnabled = isEnabled,
        version = version,
        updatedAt = now
    )
}

private fun toDisplayTags(tags: List<ContentTagDto>?): String? {
    // Visible named tags in sort order, keeping the first tag for each case-insensitive name
    val deduped = (tags ?: emptyList())
        .asSequence()
        .filter { it.isVisible != 0 }
        .sortedWith(compareBy({ it.sort ?: Int.MAX_VALUE }, { it.id ?: Long.MAX_VALUE }))
        .filter { !it.name.isNullOrBlank() }
        .distinctBy { it.name!!.trim().lowercase(Locale.ROOT) }
        .toList()

    // No surviving tags yields null, not an empty array.
    if (deduped.isEmpty()) {
        return null
    }

    // Null id, sort, isVisible or isPrimary values leave that key out of the tag object, since
    // org.json removes a key put with null.
    val json = JSONArray()
    deduped.forEach { tag ->
        json.put(
            JSONObject()
                .put("id", tag.id)
                .put("name", tag.name?.trim().orEmpty())
                .put("sort", tag.sort)
                .put("isVisible", tag.isVisible)
                .put("isPrimary", tag.isPrimary)
        )
    }
    return json.toString()
}

/**
 * Hidden tags are not filtered out here, so a hidden tag can still supply the card tag. Primary
 * tags come first, then ascending sort with missing sort last; the first non-blank trimmed name
 * wins.
 */
private fun toPrimaryTagName(tags: List<ContentTagDto>?): String? {
    return (tags ?: emptyList())
        .asSequence()
        .sortedWith(compareByDescending<ContentTagDto> { it.isPrimary ?: 0 }.thenBy { it.sort ?: Int.MAX_VALUE })
        .mapNotNull { it.name?.trim()?.takeIf(String::isNotBlank) }
        .firstOrNull()
}

/**
 * Missing content type, content id and mentor id are stored as 0, and chapterNo falls back to
 * sort, then 1. sourceUrl is always null here.
 */
private fun AudioDto.toEntity(now: Long): AudioEntity {
    return AudioEntity(
        id = id,
        contentType = contentType ?: 0,
        contentId = contentId ?: 0L,
        chapterNo = chapterNo ?: sort ?: 1,
        mentorId = mentorId ?: 0L,
        title = title,
        duration = duration,
        sourceUrl = null,
        isNeedVip = isVipOnly,
        version = version,
        mentorName = mentorName,
        mentorAvatar = mentorAvatar,
        sort = sort,
        isEnabled = isEnabled,
        updatedAt = now
    )
}
