/*
 * Gives access to mentor rows, either all mentors bound to one content item through the binding
 * table or a single mentor by id. The observe query returns ContentMentorWithBinding, so each
 * mentor comes with related data loaded by Room.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.jalvirix.rumian.core.database.entity.ContentMentorEntity
import com.jalvirix.rumian.core.database.model.ContentMentorWithBinding

import kotlinx.coroutines.flow.Flow

@Dao
interface ContentMentorDao {

    @Transaction
    @Query(
        """
        SELECT * FROM content_mentor
        WHERE id IN (
          SELECT mentorId FROM content_mentor_binding
          WHERE contentType = :contentType
            AND contentId = :contentId
        )
        """
    )
    fun observeByContent(
        contentType: Int,
        contentId: Long
    ): Flow<List<ContentMentorWithBinding>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(list: List<ContentMentorEntity>)

    @Query(
        """
        SELECT * FROM content_mentor
        WHERE id = :id
        LIMIT 1
        """
    )
    suspend fun getByIdOnce(id: Long): ContentMentorEntity?
}
