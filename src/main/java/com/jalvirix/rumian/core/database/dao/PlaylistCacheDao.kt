/*
 * Room access to a per-user cached playlist list. Reads stream as a Flow that hides rows flagged
 * isDeleted. Writes use REPLACE inserts. replaceAllByUser deletes all of a user's rows, flagged
 * ones included, and writes the new list in one transaction, so observers never see a
 * half-replaced list.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistCacheDao {
    @Query(
        "SELECT * FROM playlist_cache " +
            "WHERE userId = :userId AND isDeleted = 0 " +
            "ORDER BY updatedAtSeconds DESC, playlistId DESC"
    )
    /**
     * Newest update comes first, and an equal updatedAtSeconds falls back to the larger
     * playlistId, so the order stays stable.
     */
    fun observeItems(userId: Long): Flow<List<PlaylistCacheEntity>>

    @Query("DELETE FROM playlist_cache WHERE userId = :userId")
    suspend fun deleteAllByUser(userId: Long)

    @Query(
        "UPDATE playlist_cache " +
            "SET isDeleted = 1 " +
            "WHERE userId = :userId AND playlistId = :playlistId"
    )
    /**
     * Soft delete: the row stays in the table but drops out of observeItems until an upsert or
     * replaceAllByUser overwrites it.
     */
    suspend fun deleteItem(userId: Long, playlistId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<PlaylistCacheEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: PlaylistCacheEntity)

    @Transaction
    suspend fun replaceAllByUser(userId: Long, items: List<PlaylistCacheEntity>) {
        deleteAllByUser(userId)
        if (items.isNotEmpty()) {
            upsertAll(items)
        }
    }
}
