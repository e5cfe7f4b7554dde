/*
 * Keeps the category table in step with remote data: a Flow lists one module's categories, and the
 * two sync methods overwrite or remove rows by id.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.CategoryEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {

    /**
     * Ordered by the value column ascending, not by id.
     */
    @Query(
        """
        SELECT * FROM category
        WHERE module_id = :moduleId
        ORDER BY value ASC
        """
    )
    fun observeByModuleId(moduleId: Int): Flow<List<CategoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun syncReplace(list: List<CategoryEntity>)

    @Query("DELETE FROM category WHERE id IN (:ids)")
    suspend fun syncDelete(ids: List<Int>)
}
