/*
 * Reads and writes content collections, which are grouped by content type and optionally by
 * category. Lookups by id come in two forms, one that checks the content type and one that does
 * not, and deletes work by id list, by type or on the whole table.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ContentCollectionDao {

    /**
     * A categoryId of 0 turns the category filter off, so the Flow lists every collection of the
     * type; for example, type 2 with category 0 returns all type-2 rows.
     */
    @Query(
        """
        SELECT * FROM content_collection
        WHERE content_type = :contentType
          AND (:categoryId = 0 OR category_id = :categoryId)
        ORDER BY display_order ASC, id ASC
        """
    )
    fun observeByTypeAndCategory(
        contentType: Int,
        categoryId: Int
    ): Flow<List<ContentCollectionEntity>>

    /**
     * Ignores content_type, so it can return a row of any type that has this id.
     */
    @Query(
        """
        SELECT * FROM content_collection
        WHERE id = :id LIMIT 1
        """
    )
    suspend fun getById(id: Long): ContentCollectionEntity?

    @Query(
        """
        SELECT * FROM content_collection
        WHERE id = :id AND content_type = :contentType
        LIMIT 1
        """
    )
    /**
     * Returns null when the id exists but has a different content type, as well as when the id is
     * absent.
     */
    suspend fun getByIdAndType(
        id: Long,
        contentType: Int
    ): ContentCollectionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(list: List<ContentCollectionEntity>)

    @Query("DELETE FROM content_collection WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Removes only collections of the given type and leaves other types in place.
     */
    @Query("DELETE FROM content_collection WHERE content_type = :contentType")
    suspend fun clearByType(contentType: Int)

    @Query("DELETE FROM content_collection")
    suspend fun clearAll()
}
