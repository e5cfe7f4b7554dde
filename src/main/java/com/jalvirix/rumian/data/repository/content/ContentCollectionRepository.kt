/*
 * Keeps a local Room table of content collections, split into meditations and stories by content
 * type, in step with the server and serves it to readers. sync pulls the changes since the stored
 * table version, then applies upserts and deletes and records the new version in one transaction.
 * refreshPage fetches one server page and upserts its rows without touching the version. Readers
 * observe or query the DAO by type and category, so they see rows written by either path. Private
 * helpers map DTOs to rows, clamping difficulty and storing tags as a JSON string.
 */
package com.jalvirix.rumian.data.repository.content

import androidx.room.withTransaction
import com.jalvirix.rumian.core.database.AppDatabase
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao
import com.jalvirix.rumian.core.database.dao.DataVersionDao
import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.ContentCollectionDto
import com.jalvirix.rumian.core.network.dto.ContentTagDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class ContentCollectionRepository @Inject constructor(
    private val database: AppDatabase,
    private val api: ApiService,
    private val dao: ContentCollectionDao,
    private val dataVersionDao: DataVersionDao
) {
    companion object {
        private const val TABLE = "content_collection"
        const val TYPE_MEDITATION = 1
        const val TYPE_STORY = 2
    }

    /**
     * Serialises sync calls, so two callers cannot read the same client version and apply
     * overlapping change sets; refreshPage does not take this lock.
     */
    private val syncMutex = Mutex()

    suspend fun sync(): Int = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // A missing version row counts as 0, which the transaction below treats as having no
            // local data.
            val clientVersion = dataVersionDao.getTableVersion(TABLE) ?: 0
            val response = api.syncContentCollection(clientVersion)
            if (response.code != 200) {
                throw ApiBusinessException(
                    response.code,
                    response.msg.ifBlank { "内容同步失败" }
                )
            }

            val now = System.currentTimeMillis()
            val data = response.data
            // With no data the current version is kept: a client at 12 receiving null data writes
            // 12 back with a fresh timestamp.
            val newVersion = data?.serverVersion ?: clientVersion

            database.withTransaction {
                // When needSync is not true, only the version row below is rewritten.
                if (data?.needSync == true) {
                    // No local version yet: replace everything
                    if (clientVersion <= 0) {
                        dao.clearAll()
                    }
                    // Changed items with no contentType are stored as meditations.
                    val changed = data.changedItems.map { it.toEntity(it.contentType ?: TYPE_MEDITATION, now) }
                    if (changed.isNotEmpty()) {
                        dao.upsertAll(changed)
                    }
                    // Ids of zero or less are dropped, and the delete is skipped when none remain.
                    data.deletedIds.filter { it > 0L }.takeIf { it.isNotEmpty() }?.let { ids ->
                        dao.deleteByIds(ids)
                    }
                }
                // This write runs in the same transaction as the row changes, so a failure rolls
                // back both and the next sync asks again from the old version.
                dataVersionDao.upsert(
                    DataVersionEntity(
                        TABLE,
                        newVersion,
                        now
                    )
                )
            }
            // Returns the server version, or the client's own version when the response had no
            // data.
            newVersion
        }
    }

    /**
     * The filtering is done by the DAO query; the Flow emits again whenever the DAO's source table
     * changes.
     */
    fun observeByTypeAndCategory(contentType: Int, categoryId: Int): Flow<List<ContentCollectionEntity>> {
        return dao.observeByTypeAndCategory(contentType, categoryId)
    }

    fun observeMeditations(categoryId: Int): Flow<List<ContentCollectionEntity>> {
        return observeByTypeAndCategory(TYPE_MEDITATION, categoryId)
    }

    fun observeStories(categoryId: Int): Flow<List<ContentCollectionEntity>> {
        return observeByTypeAndCategory(TYPE_STORY, categoryId)
    }

    /**
     * Returns null unless a row matches both the id and the type, so an id stored under the other
     * type is not found.
     */
    suspend fun getByIdAndType(id: Long, contentType: Int): ContentCollectionEntity? =
        dao.getByIdAndType(id, contentType)

    suspend fun getMeditationById(id: Long): ContentCollectionEntity? = getByIdAndType(id, TYPE_MEDITATION)

    suspend fun getStoryById(id: Long): ContentCollectionEntity? = getByIdAndType(id, TYPE_STORY)

    suspend fun refreshMeditationPage(
        pageNum: Int,
        pageSize: Int,
        categoryId: Int? = null,
        name: String? = null
    ): Long {
        return refreshPage(TYPE_MEDITATION, pageNum, pageSize, categoryId, name)
    }

    suspend fun refreshStoryPage(
        pageNum: Int,
        pageSize: Int,
        categoryId: Int? = null,
        name: String? = null
    ): Long {
        return refreshPage(TYPE_STORY, pageNum, pageSize, categoryId, name)
    }

    suspend fun refreshPage(
        contentType: Int,
        pageNum: Int,
        pageSize: Int,
        categoryId: Int? = null,
        name: String? = null
    ): Long = withContext(Dispatchers.IO) {
        val response = api.getContentCollectionPage(
            pageNum,
            pageSize,
            contentType,
            categoryId,
            name,
            1
        )
        if (response.code != 200) {
            throw ApiBusinessException(
                response.code,
                response.msg.ifBlank { "内容查询失败" }
            )
        }
        // Returns the page's total count, or 0 when the body has no data; rows are only upserted,
        // so rows missing from this page stay in the table.
        val page = response.data ?: return@withContext 0L
        val now = System.currentTimeMillis()
        // Ordered by sort ascending with a missing sort last, then by id descending: (sort 2, id
        // 5), (null, id 9), (2, id 7) becomes ids 7, 5, 9.
        val entities = page.records
            .sortedWith(compareBy<ContentCollectionDto> { it.sort ?: Int.MAX_VALUE }.thenByDescending { it.id })
            .map { it.toEntity(contentType, now) }
        if (entities.isNotEmpty()) {
            dao.upsertAll(entities)
        }
        page.total
    }
}

/**
 * Maps one DTO to a row stamped with now as updatedAt; difficulty is clamped, so 7 becomes 5 and 0
 * becomes 1.
 */
private fun ContentCollectionDto.toEntity(
    contentTypeFallback: Int,
    now: Long
): ContentCollectionEntity {
    // contentType falls back to the caller's type, and cardTag falls back to the primary tag name.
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
        updatedAt = now
    )
}

/**
 * Keeps tags whose isVisible is not 0, so null counts as visible. Orders them by sort, then id,
 * with missing values last. Drops blank names and keeps the first of names equal after trim and
 * lowercasing, so "Calm" and " calm" leave one entry. Returns null when nothing remains, otherwise
 * a JSON array string.
 */
private fun List<ContentTagDto>?.toDisplayTags(): String? {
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

/**
 * Orders tags by highest isPrimary first, with null as 0, then by sort, and returns the first
 * non-blank trimmed name, or null. Visibility is not checked here.
 */
private fun List<ContentTagDto>?.toPrimaryTagName(): String? {
    return this.orEmpty()
        .sortedWith(compareByDescending<ContentTagDto> { it.isPrimary ?: 0 }.thenBy { it.sort ?: Int.MAX_VALUE })
        .mapNotNull { it.name?.trim()?.takeIf(String::isNotBlank) }
        .firstOrNull()
}
