/*
 * Caches each user's favorites, one row per target type and target id. Callers can observe the
 * full list or a single item, read an item once, and upsert or delete single items or all of a
 * user's rows.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteCacheDao {

    /**
     * Ordered by id descending, so rows with higher ids come first.
     */
    @Query(
        """
        SELECT * FROM favorite_cache
        WHERE userId = :userId
        ORDER BY id DESC
        """
    )
    fun observeFavoritedItems(userId: Long): Flow<List<FavoriteCacheEntity>>

    /**
     * Both single-item queries match on user, target type and target id, and LIMIT 1 keeps the
     * result to one row even if several match.
     */
    @Query(
        """
        SELECT * FROM favorite_cache
        WHERE userId = :userId
          AND targetType = :targetType
          AND targetId = :targetId
        LIMIT 1
        """
    )
    /**
     * The Flow emits null while the item is not cached and re-emits whenever the favorite table
     * changes, so it can drive a favorite toggle directly.
     */
    fun observeItem(
        userId: Long,
        targetType: Int,
        targetId: Long
    ): Flow<FavoriteCacheEntity?>

    @Query(
        """
        SELECT * FROM favorite_cache
        WHERE userId = :userId
          AND targetType = :targetType
          AND targetId = :targetId
        LIMIT 1
        """
    )
    suspend fun getItemOnce(
        userId: Long,
        targetType: Int,
        targetId: Long
    ): FavoriteCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: FavoriteCacheEntity)

    /**
     * REPLACE lets a full sync page overwrite rows already cached.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<FavoriteCacheEntity>)

    /**
     * Deleting an item that is not cached changes nothing.
     */
    @Query(
        """
        DELETE FROM favorite_cache
        WHERE userId = :userId
          AND targetType = :targetType
          AND targetId = :targetId
        """
    )
    suspend fun deleteItem(
        userId: Long,
        targetType: Int,
        targetId: Long
    )

    /**
     * Clears only this user's favorites; other users' cached rows remain.
     */
    @Query("DELETE FROM favorite_cache WHERE userId = :userId")
    suspend fun deleteAllByUser(userId: Long)
}
