/*
 * Keeps one favorite-sync cursor row per user and target-type key; the caller reads it, writes it
 * back with upsert and can clear it.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.FavoriteSyncCursorEntity

@Dao
interface FavoriteSyncCursorDao {

    @Query(
        """
        SELECT * FROM favorite_sync_cursor
        WHERE userId = :userId AND targetTypeKey = :targetTypeKey
        LIMIT 1
        """
    )
    /**
     * targetTypeKey defaults to 0, so callers that pass only a user id read the cursor stored
     * under key 0; returns null before the first sync.
     */
    suspend fun get(
        userId: Long,
        targetTypeKey: Int = 0
    ): FavoriteSyncCursorEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: FavoriteSyncCursorEntity)

    @Query(
        """
        DELETE FROM favorite_sync_cursor
        WHERE userId = :userId AND targetTypeKey = :targetTypeKey
        """
    )
    /**
     * Removes the cursor for this user and key, so the next get returns null.
     */
    suspend fun clear(
        userId: Long,
        targetTypeKey: Int = 0
    )
}
