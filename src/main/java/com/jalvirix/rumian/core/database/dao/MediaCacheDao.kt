/*
 * Indexes downloaded media by media type and cache key, recording resource identity, version, size
 * and last-used time for each file. Reads find an entry by key or by resource, oldest lists the
 * least recently used entries, and totalSize sums the stored sizes. The delete methods remove
 * rows, from one entry up to a whole media type or every type.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.MediaCacheEntity

@Dao
interface MediaCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: MediaCacheEntity)

    /**
     * Updates last-used time and size only for an existing row; when no row matches, nothing is
     * inserted.
     */
    @Query(
        """
        UPDATE media_cache
        SET lastUsedAt = :lastUsedAtMs,
            sizeBytes = :sizeBytes
        WHERE mediaType = :mediaType
          AND cacheKey = :cacheKey
        """
    )
    suspend fun touch(
        mediaType: String,
        cacheKey: String,
        lastUsedAtMs: Long,
        sizeBytes: Long
    )

    /**
     * Looks up one entry by media type and cache key.
     */
    @Query(
        """
        SELECT * FROM media_cache
        WHERE mediaType = :mediaType
          AND cacheKey = :cacheKey
        LIMIT 1
        """
    )
    suspend fun get(
        mediaType: String,
        cacheKey: String
    ): MediaCacheEntity?

    @Query(
        """
        SELECT * FROM media_cache
        WHERE mediaType = :mediaType
          AND resourceType = :resourceType
          AND resourceId = :resourceId
          AND version IS :version
        ORDER BY lastUsedAt DESC, createdAt DESC
        LIMIT 1
        """
    )
    suspend fun getLatestByResource(
        mediaType: String,
        resourceType: String,
        resourceId: Long,
        version: Int?
    ): MediaCacheEntity?

    @Query(
        """
        SELECT * FROM media_cache
        WHERE mediaType = :mediaType
        ORDER BY lastUsedAt ASC, createdAt ASC
        LIMIT :limit
        """
    )
    /**
     * Least recently used first, with createdAt breaking ties, and at most limit rows; for
     * example, limit 5 returns the five entries with the smallest lastUsedAt values.
     */
    suspend fun oldest(
        mediaType: String,
        limit: Int
    ): List<MediaCacheEntity>

    /**
     * Removes every entry of one media type.
     */
    @Query("DELETE FROM media_cache WHERE mediaType = :mediaType")
    suspend fun clearByType(mediaType: String)

    /**
     * Returns null rather than 0 when the media type has no entries.
     */
    @Query("SELECT SUM(sizeBytes) FROM media_cache WHERE mediaType = :mediaType")
    suspend fun totalSize(mediaType: String): Long?

    @Query("DELETE FROM media_cache WHERE mediaType = :mediaType AND cacheKey = :cacheKey")
    suspend fun delete(
        mediaType: String,
        cacheKey: String
    )

    /**
     * Removes entries of every media type.
     */
    @Query("DELETE FROM media_cache")
    suspend fun clearAll()
}
