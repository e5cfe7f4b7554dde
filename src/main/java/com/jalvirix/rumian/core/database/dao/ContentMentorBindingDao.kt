/*
 * Holds which mentors are bound to a content item, keyed by content type and content id.
 * replaceByContent swaps a content item's whole binding set in one transaction, and
 * getDefaultMentorId picks one mentor from the rows flagged as default.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.jalvirix.rumian.core.database.entity.ContentMentorBindingEntity

@Dao
interface ContentMentorBindingDao {

    /**
     * REPLACE overwrites a binding whose key clashes with an incoming row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(list: List<ContentMentorBindingEntity>)

    @Query(
        """
        DELETE FROM content_mentor_binding
        WHERE contentType = :contentType
          AND contentId = :contentId
        """
    )
    suspend fun clearByContent(
        contentType: Int,
        contentId: Long
    )

    /**
     * The delete and insert run in one transaction, so readers never see the content with its old
     * bindings half removed; an empty list leaves the content with no bindings.
     */
    @Transaction
    suspend fun replaceByContent(
        contentType: Int,
        contentId: Long,
        list: List<ContentMentorBindingEntity>
    ) {
        clearByContent(contentType, contentId)
        if (list.isNotEmpty()) {
            upsertAll(list)
        }
    }

    /**
     * If several bindings are flagged default, the lowest sortOrder wins, then the lowest
     * mentorId; returns null when none is flagged.
     */
    @Query(
        """
        SELECT mentorId FROM content_mentor_binding
        WHERE contentType = :contentType
          AND contentId = :contentId
          AND isDefault = 1
        ORDER BY sortOrder ASC, mentorId ASC
        LIMIT 1
        """
    )
    suspend fun getDefaultMentorId(
        contentType: Int,
        contentId: Long
    ): Long?
}
