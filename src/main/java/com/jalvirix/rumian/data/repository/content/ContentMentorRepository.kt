package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao
import com.jalvirix.rumian.core.database.dao.ContentMentorBindingDao
import com.jalvirix.rumian.core.database.dao.ContentMentorDao
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.database.model.ContentMentorWithBinding
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.AudioDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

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

    suspend fun refreshDetail(contentType: Int, contentId: Long): ContentDetailRefreshResult = withContext(Dispatchers.IO) {
        val response = api.getContentCollectionDetail(contentType, contentId)
        if (response.code != 200 || response.data == null) {
            throw IllegalStateException(response.msg.ifBlank { "内容详情查询失败" })
        }

        val detail = response.data!!
        // One timestamp is shared by every row written in this refresh.
        val fetchedAt = System.currentTimeMillis()

        detail.content?.let { contentDto ->
            contentCollectionDao.upsertAll(
                listOf(contentDto.toEntity(contentType = contentType, syncedAt = fetchedAt))
            )
        }

        // Ids of 0 or below are dropped, and for duplicate ids the first occurrence is kept.
        val mentors = detail.mentors.orEmpty()
            .filter { it.id > 0L }
            .distinctBy { it.id }

        val mentorEntities = mentors.map { mentor ->
            mentor.toMentorEntity(fetchedAt)
        }
        if (mentorEntities.isNotEmpty()) {
            mentorDao.upsertAll(mentorEntities)
        }

        // The server default wins, then the first mentor flagged isDefault == 1, then the first
        // mentor. This is null when no mentor passed the filter.
        val defaultMentorId = detail.defaultMentorId
            ?: mentors.firstOrNull { it.isDefault == 1 }?.id
            ?: mentors.firstOrNull()?.id

        // This runs even when mentors is empty.
        bindingDao.replaceByContent(
            contentType = contentType,
            contentId = contentId,
            items = mentors.map { mentor ->
                mentor.toBindingEntity(
                    contentType = contentType,
                    contentId = contentId,
                    defaultMentorId = defaultMentorId,
                    syncedAt = fetchedAt
                )
            }
        )

        ContentDetailRefreshResult(
            defaultMentorId = defaultMentorId,
            mentorCount = mentors.size
        )
    }

    suspend fun refreshAudios(contentType: Int, contentId: Long, mentorId: Long): Boolean {
        return refreshAudiosInternal(contentType, contentId, mentorId)
    }

    suspend fun refreshDefaultAudios(contentType: Int, contentId: Long): Boolean {
        return refreshAudiosInternal(contentType, contentId, null)
    }

    private suspend fun refreshAudiosInternal(contentType: Int, contentId: Long, mentorId: Long?): Boolean = withContext(Dispatchers.IO) {
        val response = api.getAudioPage(
            pageNum = 1,
            pageSize = 50,
            category = contentType,
            categoryId = contentId,
            mentorId = mentorId,
            sortField = 1
        )
        // On a non-200 code the cache is left untouched and the caller gets false.
        if (response.code != 200) {
            return@withContext false
        }

        val now = System.currentTimeMillis()
        // Missing sort or chapterNo values go last, and id breaks ties. For example, sort 1, sort
        // 2 and sort null come out in that order.
        val entities = response.data?.records.orEmpty()
            .sortedWith(
                compareBy<AudioDto> { it.sort ?: Int.MAX_VALUE }
                    .thenBy { it.chapterNo ?: Int.MAX_VALUE }
                    .thenBy { it.id }
            )
            .map { dto ->
                // Audios without a mentor are assigned to the requested mentor
                if (mentorId != null && (dto.mentorId ?: 0L) <= 0L) {
                    // A mentorId of null or 0 takes the requested mentor, so the row carries the
                    // same key that clearByContentAndMentor uses.
                    dto.copy(mentorId = mentorId).toEntity(updatedAtRemote = now)
                } else {
                    dto.toEntity(updatedAtRemote = now)
                }
            }

        // A null mentorId clears every cached audio for the content, not just one mentor's. Only
        // the first 50 records are fetched, so only those remain after the clear.
        if (mentorId == null) {
            audioDao.clearByContent(contentType, contentId)
        } else {
            audioDao.clearByContentAndMentor(contentType, contentId, mentorId)
        }
        audioDao.upsertAll(entities)
        return@withContext true
    }

    suspend fun shouldRefreshAudios(
        contentType: Int,
        contentId: Long,
        mentorId: Long,
        ttlMs: Long
    ): Boolean {
        val lastUpdatedAt = audioDao.getLastUpdatedAtByMentor(contentType, contentId, mentorId)
        // A null value means nothing is cached yet. With ttlMs 60000, an age of 60001 refreshes
        // and 60000 does not.
        return lastUpdatedAt == null || System.currentTimeMillis() - lastUpdatedAt > ttlMs
    }
}
