/*
 * Caches each user's play history newest first. Single items and lists are upserted, rows are
 * deleted singly, by target type or for the whole user, and replaceAllByUser swaps in a full list
 * and then trims it. trimByUser keeps only a fixed number of the newest rows per user.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.jalvirix.rumian.core.database.entity.PlayHistoryCacheEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PlayHistoryCacheDao {

    /**
     * Orders by playedAtMs, with id deciding ties, the same order trimByUser uses to pick which
     * rows to keep.
     */
    @Query(
        """
        SELECT * FROM play_history_cache
        WHERE userId = :userId
        ORDER BY playedAtMs DESC, id DESC
        """
    )
    fun observeItems(userId: Long): Flow<List<PlayHistoryCacheEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<PlayHistoryCacheEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: PlayHistoryCacheEntity)

    @Query(
        """
        DELETE FROM play_history_cache
        WHERE userId = :userId
          AND id = :historyId
        """
    )
    suspend fun deleteItem(
        userId: Long,
        historyId: Long
    )

    @Query("DELETE FROM play_history_cache WHERE userId = :userId")
    suspend fun deleteAllByUser(userId: Long)

    /**
     * Removes only this user's rows of one target type.
     */
    @Query("DELETE FROM play_history_cache WHERE userId = :userId AND targetType = :targetType")
    suspend fun deleteByUserAndTargetType(
        userId: Long,
        targetType: Int
    )

    /**
     * The delete, insert and trim run in one transaction; the trim runs last, so a list longer
     * than 100 items is cut down at once to the newest 100.
     */
    @Transaction
    suspend fun replaceAllByUser(
        userId: Long,
        items: List<PlayHistoryCacheEntity>
    ) {
        deleteAllByUser(userId)
        if (items.isNotEmpty()) {
            upsertAll(items)
        }
        trimByUser(userId = userId)
    }

    /**
     * Deletes the user's rows that fall outside the newest keepCount; for example, with 120 rows
     * and keepCount 100, the 20 oldest by playedAtMs and id are removed.
     */
    @Query(
        """
        DELETE FROM play_history_cache
        WHERE userId = :userId
          AND id NOT IN (
            SELECT id FROM play_history_cache
            WHERE userId = :userId
            ORDER BY playedAtMs DESC, id DESC
            LIMIT :keepCount
          )
        """
    )
    suspend fun trimByUser(
        userId: Long,
        keepCount: Int = 100
    )
}
