/*
 * Stores combination sounds, which are observed per category or read one at a time by id. Writes
 * replace rows by key, and deletes either empty the table or remove the given ids.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CombinationSoundDao {

    /**
     * Ordered by id only, so the list follows insertion ids rather than any display field.
     */
    @Query(
        """
        SELECT * FROM combination_sound
        WHERE category_id = :categoryId
        ORDER BY id ASC
        """
    )
    fun observeByCategoryId(categoryId: Int): Flow<List<CombinationSoundEntity>>

    @Query(
        """
        SELECT * FROM combination_sound
        WHERE id = :id LIMIT 1
        """
    )
    suspend fun getByIdOnce(id: Long): CombinationSoundEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(list: List<CombinationSoundEntity>)

    /**
     * Removes every combination sound regardless of category.
     */
    @Query("DELETE FROM combination_sound")
    suspend fun clearAll()

    /**
     * Ids that do not exist are ignored; an empty list deletes nothing.
     */
    @Query("DELETE FROM combination_sound WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)
}
