/*
 * Caches play authorizations for a resource, one row per play type. Entries are upserted, listed
 * per resource, touched to update their last-used time, and dropped once their expiry time has
 * passed.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.PlayResourceAuthEntity

@Dao
interface PlayResourceAuthDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: PlayResourceAuthEntity)

    /**
     * Returns every play-type row for the resource, so callers must pick the play type they need;
     * the list is empty when nothing is cached.
     */
    @Query(
        """
        SELECT * FROM play_resource_auth
        WHERE resourceType = :resourceType
          AND resourceId = :resourceId
        """
    )
    suspend fun getByResource(
        resourceType: String,
        resourceId: Long
    ): List<PlayResourceAuthEntity>

    /**
     * Updates only lastUsedAt on the row that matches resource and play type; when no row matches,
     * nothing happens.
     */
    @Query(
        """
        UPDATE play_resource_auth
        SET lastUsedAt = :lastUsedAtMs
        WHERE resourceType = :resourceType
          AND resourceId = :resourceId
          AND playType = :playType
        """
    )
    suspend fun touch(
        resourceType: String,
        resourceId: Long,
        playType: String,
        lastUsedAtMs: Long
    )

    /**
     * Uses <= so an entry whose expiresAt equals nowMs counts as expired and is deleted.
     */
    @Query("DELETE FROM play_resource_auth WHERE expiresAt <= :nowMs")
    suspend fun deleteExpired(nowMs: Long)
}
