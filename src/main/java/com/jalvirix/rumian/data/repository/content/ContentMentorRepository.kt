/*
 * Keeps a local database of content details, mentors, mentor bindings and audio lists in step with
 * the server, and exposes stored rows as flows read straight from the DAOs. refreshDetail and the
 * audio refresh methods call ApiService, map the DTOs to entities with the private extension
 * functions below, and write them through the DAOs. refreshDetail picks the default mentor that
 * the bindings then mark with isDefault. Audio refreshes clear the matching rows before upserting
 * the new list. shouldRefreshAudios compares the newest stored updatedAt against a caller-given
 * TTL, so callers can decide whether an audio refresh is worth doing.
 */
package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao
import com.jalvirix.rumian.core.database.dao.ContentMentorBindingDao
import com.jalvirix.rumian.core.database.dao.ContentMentorDao
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.database.entity.ContentMentorBindingEntity
import com.jalvirix.rumian.core.database.entity.ContentMentorEntity
import com.jalvirix.rumian.core.database.model.ContentMentorWithBinding
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.AudioDto
import com.jalvirix.rumian.core.network.dto.ContentCollectionDto
import com.jalvirix.rumian.core.network.dto.ContentMentorDto
import com.jalvirix.rumian.core.network.dto.ContentTagDto
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no in-memory state of its own, so all shared state lives in the database behind the
 * injected DAOs.
 */
@Singleton
class ContentMentorRepository @Inject constructor(
    private val api: ApiService,
    private val contentCollectionDao: ContentCollectionDao,
    private val mentorDao: ContentMentorDao,
    private val bindingDao: ContentMentorBindingDao,
    private val audioDao: AudioDao
) {
    fun observeMentors(contentType: Int, contentId: Long): Flow<List<ContentMentorWithBinding>> {
        return mentorDao.observeByContent(contentType, contentId)
    }

    fun observeAudios(contentType: Int, contentId: Long, mentorId: Long): Flow<List<AudioEntity>> {
        return audioDao.observeByContentAndMentor(contentType, contentId, mentorId)
    }

    suspend fun getDefaultMentorId(contentType: Int, contentId: Long): Long? {
        return bindingDao.getDefaultMentorId(contentType, contentId)
    }

    /**
     * Throws IllegalStateException with the server message, or a fixed fallback text when that is
     * blank, if the code is not 200 or data is null. Otherwise it writes content, mentors and
     * bindings in that order and returns the chosen default mentor id with the mentor count.
     */
    suspend fun refreshDetail(contentType: Int, contentId: Long): ContentDetailRefreshResult = withContext(Dispatchers.IO) {
        val response = api.getContentCollectionDetail(contentType, contentId)
        if (response.code != 200 || response.data == null) {
            throw IllegalStateException(response.msg.ifBlank { "内容详情查询失败" })
        }

        // Cannot throw, because the null case was rejected just above.
        val detail = response.data!!
        // One timestamp is shared by the content, mentor and binding rows, so every row written by
        // one refresh carries the same updatedAt.
        val fetchedAt = System.currentTimeMillis()

        // Content is optional in the response, and when it is absent the stored collection row is
        // left as it was.
        detail.content?.let { contentDto ->
            contentCollectionDao.upsertAll(
                listOf(contentDto.toEntity(contentTypeFallback = contentType, now = fetchedAt))
            )
        }

        // Ids of 0 or below are dropped, and duplicates keep their first occurrence, so ids [3, 0,
        // 3, 5] become [3, 5].
        val mentors = detail.mentors.orEmpty()
            .filter { it.id > 0L }
            .distinctBy { it.id }

        val mentorEntities = mentors.map { mentor ->
            mentor.toMentorEntity(fetchedAt)
        }
        if (mentorEntities.isNotEmpty()) {
            mentorDao.upsertAll(mentorEntities)
        }

        // The order of preference is the server's defaultMentorId, then the first mentor flagged
        // isDefault == 1, then the first mentor, else null. With no server id and mentors [4 (flag
        // 0), 7 (flag 1)], the result is 7. A server id that matches no listed mentor leaves every
        // binding non-default.
        val defaultMentorId = detail.defaultMentorId
            ?: mentors.firstOrNull { it.isDefault == 1 }?.id
            ?: mentors.firstOrNull()?.id

        // This is called even when the mentor list is empty, with an empty list.
        bindingDao.replaceByContent(
            contentType = contentType,
            contentId = contentId,
            list = mentors.map { mentor ->
                mentor.toBindingEntity(
                    contentType = contentType,
                    contentId = contentId,
                    defaultMentorId = defaultMentorId,
                    now = fetchedAt
                )
            }
        )

        // mentorCount counts the filtered, de-duplicated mentors, not the raw response list.
        ContentDetailRefreshResult(
            defaultMentorId = defaultMentorId,
            mentorCount = mentors.size
        )
    }

    suspend fun refreshAudios(contentType: Int, contentId: Long, mentorId: Long): Boolean {
        return refreshAudiosInternal(contentType, contentId, mentorId)
    }

    /**
     * Passing null also widens the clear step to all audio rows of the content, not one mentor's.
     */
    suspend fun refreshDefaultAudios(contentType: Int, contentId: Long): Boolean {
        return refreshAudiosInternal(contentType, contentId, null)
    }

    /**
     * Only the first page of at most 50 records is fetched. Exceptions from the API call
     * propagate, and a non-200 code returns false without touching the stored rows.
     */
    private suspend fun refreshAudiosInternal(contentType: Int, contentId: Long, mentorId: Long?): Boolean = withContext(Dispatchers.IO) {
        val response = api.getAudioPage(
            pageNum = 1,
            pageSize = 50,
            contentType = contentType,
            contentId = contentId,
            mentorId = mentorId
        )
        if (response.code != 200) {
            return@withContext false
        }

        val now = System.currentTimeMillis()
        // Sorts by sort, then chapterNo, then id, with null values last, so sort values [2, null,
        // 1] come out as 1, 2, null.
        val entities = response.data?.records.orEmpty()
            .sortedWith(
                compareBy<AudioDto> { it.sort ?: Int.MAX_VALUE }
                    .thenBy { it.chapterNo ?: Int.MAX_VALUE }
                    .thenBy { it.id }
            )
            .map { dto ->
                // Audios without a mentor are assigned to the requested mentor
                if (mentorId != null && (dto.mentorId ?: 0L) <= 0L) {
                    // Without the copy, toEntity would store such an audio under mentor 0.
                    dto.copy(mentorId = mentorId).toEntity(now = now)
                } else {
                    dto.toEntity(now = now)
                }
            }

        // The clear scope follows the request, so a null mentorId clears the content's rows for
        // every mentor.
        if (mentorId == null) {
            audioDao.clearByContent(contentType, contentId)
        } else {
            audioDao.clearByContentAndMentor(contentType, contentId, mentorId)
        }
        // When the response has no records, the table is left cleared for that scope and true is
        // still returned.
        audioDao.upsertAll(entities)
        return@withContext true
    }

    suspend fun shouldRefreshAudios(
        contentType: Int,
        contentId: Long,
        mentorId: Long,
        ttlMs: Long
    ): Boolean {
        // No stored rows give null and force a refresh. With a TTL of 600000 ms, data 700000 ms
        // old is stale, while an age of exactly 600000 ms is not.
        val lastUpdatedAt = audioDao.getLastUpdatedAtByMentor(contentType, contentId, mentorId)
        return lastUpdatedAt == null || System.currentTimeMillis() - lastUpdatedAt > ttlMs
    }
}

/**
 * A blank name becomes a fixed default label, blank title and avatar become null, and a missing
 * sort or isEnabled becomes 1.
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
    // The binding is default only when its mentor matches defaultMentorId; the server's own flag
    // is used only when no defaultMentorId is given.
    val isDefaultMentor = if (defaultMentorId != null) {
        // With defaultMentorId 7, mentor 7 gets 1 and mentor 4 gets 0, whatever their own flags
        // say.
        if (defaultMentorId == id) 1 else 0
    } else if (isDefault == 1) {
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

/**
 * Falls back to the requested content type and to the primary tag name for cardTag. Difficulty is
 * clamped, so 9 becomes 5 and 0 becomes 1. A null or blank suitablePeople is replaced by
 * suitableEnvironment.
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
        cardTag = cardTag ?: toPrimaryTagName(tags),
        cardBrief = cardBrief,
        description = description,
        tags = toDisplayTags(tags),
        properties = properties,
        difficulty = difficulty?.coerceIn(1, 5),
        deviceRequirement = deviceRequirement?.trim(),
        suitablePeople = suitablePeople?.takeIf { it.isNotBlank() }?.trim() ?: suitableEnvironment?.trim(),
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

    // When no tag survives, null is stored rather than an empty JSON array.
    if (deduped.isEmpty()) {
        return null
    }

    val json = JSONArray()
    // Under org.json, putting a null value removes the key, so a tag with a null id, sort,
    // isVisible or isPrimary is written without that field.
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

private fun toPrimaryTagName(tags: List<ContentTagDto>?): String? {
    // Primary tags come first, with a null isPrimary counted as 0, and then by sort. Hidden tags
    // are not filtered here. Tags A (isPrimary 0, sort 1) and B (isPrimary 1, sort 5) give B.
    return (tags ?: emptyList())
        .asSequence()
        .sortedWith(compareByDescending<ContentTagDto> { it.isPrimary ?: 0 }.thenBy { it.sort ?: Int.MAX_VALUE })
        .mapNotNull { it.name?.trim()?.takeIf(String::isNotBlank) }
        .firstOrNull()
}

/**
 * Missing content type, content id and mentor id are stored as 0, and chapterNo falls back to
 * sort, then 1. audioUrl is always null here.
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
        audioUrl = null,
        isVipOnly = isVipOnly,
        version = version,
        mentorName = mentorName,
        mentorAvatar = mentorAvatar,
        sort = sort,
        isEnabled = isEnabled,
        updatedAt = now
    )
}
