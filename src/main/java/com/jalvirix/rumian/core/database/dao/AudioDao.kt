/*
 * Reads and writes audio rows that belong to one content item, identified by the pair of content
 * type and content id. The observe methods return Flows that re-emit whenever the audio table
 * changes, while the suspend getters read once. Rows with a null mentorId count as shared, so the
 * mentor-filtered reads include them.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.AudioEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface AudioDao {

    /**
     * Sorts by displayOrder, then id as a tie-break, so rows with equal displayOrder still come
     * out in a stable order.
     */
    @Query(
        """
        SELECT * FROM audio
        WHERE contentType = :contentType
          AND contentId = :contentId
        ORDER BY displayOrder ASC, id ASC
        """
    )
    fun observeByContent(
        contentType: Int,
        contentId: Long
    ): Flow<List<AudioEntity>>

    /**
     * Includes rows with no mentor, so shared audio shows up for every mentor alongside that
     * mentor's own rows.
     */
    @Query(
        """
        SELECT * FROM audio
        WHERE contentType = :contentType
          AND contentId = :contentId
          AND (mentorId = :mentorId OR mentorId IS NULL)
        ORDER BY displayOrder ASC, id ASC
        """
    )
    fun observeByContentAndMentor(
        contentType: Int,
        contentId: Long,
        mentorId: Long
    ): Flow<List<AudioEntity>>

    /**
     * Uses the same mentor filter as observeByContentAndMentor; MAX over zero rows yields SQL
     * NULL, which arrives here as a null Long.
     */
    @Query(
        """
        SELECT MAX(updatedAtMs) FROM audio
        WHERE contentType = :contentType
          AND contentId = :contentId
          AND (mentorId = :mentorId OR mentorId IS NULL)
        """
    )
    suspend fun getLastUpdatedAtByMentor(
        contentType: Int,
        contentId: Long,
        mentorId: Long
    ): Long?

    @Query("SELECT * FROM audio WHERE id = :audioId LIMIT 1")
    suspend fun getByIdOnce(audioId: Long): AudioEntity?

    @Query(
        """
        SELECT * FROM audio
        WHERE contentType = :contentType
          AND contentId = :contentId
          AND is_play = 1
        ORDER BY displayOrder ASC, id ASC
        LIMIT 1
        """
    )
    /**
     * Only rows with is_play equal to 1 qualify, and the same ordering as the observe queries
     * picks the first one; returns null when none qualify.
     */
    suspend fun getFirstEnabledByContentOnce(
        contentType: Int,
        contentId: Long
    ): AudioEntity?

    @Query(
        """
        SELECT * FROM audio
        WHERE id IN (:ids)
        """
    )
    /**
     * Returns only the ids that exist, in no guaranteed order, and may be shorter than the input
     * list.
     */
    suspend fun getByIdsOnce(ids: List<Long>): List<AudioEntity>

    /**
     * REPLACE deletes any row with a clashing key and inserts the new one, so a re-sent row
     * overwrites the stored copy.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(list: List<AudioEntity>)

    @Query(
        """
        DELETE FROM audio
        WHERE contentType = :contentType
          AND contentId = :contentId
        """
    )
    /**
     * Deletes all audio of the content, whatever its mentorId.
     */
    suspend fun clearByContent(
        contentType: Int,
        contentId: Long
    )

    @Query(
        """
        DELETE FROM audio
        WHERE contentType = :contentType
          AND contentId = :contentId
          AND mentorId = :mentorId
        """
    )
    /**
     * Uses plain equality on mentorId, so shared rows with a null mentorId are kept, unlike the
     * reads above that include them.
     */
    suspend fun clearByContentAndMentor(
        contentType: Int,
        contentId: Long,
        mentorId: Long
    )
}
