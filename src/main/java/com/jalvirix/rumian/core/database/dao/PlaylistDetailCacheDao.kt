/*
 * Room access to cached items of one playlist of one user, keyed by userId, playlistId, itemType
 * and itemId. Reads stream through a Flow that skips rows flagged isDeleted. deleteItem only sets
 * that flag, while the two delete queries remove rows outright. replaceAllByPlaylist clears one
 * playlist and inserts the new items within a single transaction.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.jalvirix.rumian.core.database.entity.PlaylistDetailCacheEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistDetailCacheDao {
    @Query(
        "SELECT * FROM playlist_detail_cache " +
            "WHERE userId = :userId AND playlistId = :playlistId AND isDeleted = 0 " +
            "ORDER BY orderUpdatedAtSeconds DESC, itemType ASC, itemId DESC"
    )
    /**
     * Sorted by orderUpdatedAtSeconds newest first, then itemType ascending, then itemId
     * descending. For two items with the same timestamp, type 0 comes before type 1 whatever their
     * ids.
     */
    fun observeItems(userId: Long, playlistId: Long): Flow<List<PlaylistDetailCacheEntity>>

    @Query("DELETE FROM playlist_detail_cache WHERE userId = :userId AND playlistId = :playlistId")
    suspend fun deleteAllByPlaylist(userId: Long, playlistId: Long)

    @Query("DELETE FROM playlist_detail_cache WHERE userId = :userId")
    suspend fun deleteAllByUser(userId: Long)

    @Query(
        "UPDATE playlist_detail_cache " +
            "SET isDeleted = 1 " +
            "WHERE userId = :userId AND playlistId = :playlistId AND itemType = :itemType AND itemId = :itemId"
    )
    suspend fun deleteItem(userId: Long, playlistId: Long, itemType: Int, itemId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<PlaylistDetailCacheEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: PlaylistDetailCacheEntity)

    @Transaction
    suspend fun replaceAllByPlaylist(userId: Long, playlistId: Long, items: List<PlaylistDetailCacheEntity>) {
        deleteAllByPlaylist(userId, playlistId)
        if (items.isNotEmpty()) {
            upsertAll(items)
        }
    }
}
