/*
 * Room access to recorded sleep audio events of a session, each of which may point at a clip file
 * through clipFilePath. A row counts as playable only when that path is neither null nor empty.
 * Old-clip cleanup takes two steps: getOldClipPaths lists the paths, and clearOldClips drops the
 * rows but spares those with isPtt set. Methods without suspend run on the calling thread.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SleepAudioEventDao {
    @Query("SELECT * FROM sleep_audio_events WHERE sessionId = :sessionId ORDER BY eventTime DESC")
    fun observeBySessionId(sessionId: Long): Flow<List<SleepAudioEventEntity>>

    @Query("SELECT * FROM sleep_audio_events WHERE sessionId = :sessionId")
    suspend fun getBySessionId(sessionId: Long): List<SleepAudioEventEntity>

    @Query("SELECT * FROM sleep_audio_events WHERE sessionId = :sessionId")
    fun getBySessionIdBlocking(sessionId: Long): List<SleepAudioEventEntity>

    @Query("SELECT * FROM sleep_audio_events WHERE id = :id")
    suspend fun getById(id: Long): SleepAudioEventEntity?

    @Query(
        "SELECT * FROM sleep_audio_events " +
            "WHERE clipFilePath IS NOT NULL AND clipFilePath != '' " +
            "ORDER BY eventTime ASC"
    )
    /**
     * Covers every session in eventTime ascending order, and skips rows whose path is empty as
     * well as those where it is null.
     */
    suspend fun getAllPlayableOldestFirst(): List<SleepAudioEventEntity>

    @Query(
        "SELECT * FROM sleep_audio_events " +
            "WHERE sessionId = :sessionId " +
            "AND clipFilePath IS NOT NULL AND clipFilePath != '' " +
            "ORDER BY eventTime ASC"
    )
    suspend fun getPlayableBySessionId(sessionId: Long): List<SleepAudioEventEntity>

    /**
     * Unlike clearOldClips, this filters on neither isPtt nor empty paths, so it can return paths
     * of rows that clearOldClips keeps, as well as empty strings.
     */
    @Query("SELECT clipFilePath FROM sleep_audio_events WHERE eventTime < :cutoffMillis AND clipFilePath IS NOT NULL")
    suspend fun getOldClipPaths(cutoffMillis: Long): List<String>

    @Query("DELETE FROM sleep_audio_events WHERE eventTime < :cutoffMillis AND clipFilePath IS NOT NULL AND isPtt = 0")
    suspend fun clearOldClips(cutoffMillis: Long): Int

    /**
     * Returns the number of rows changed: 0 when the id is unknown or the row has isPtt set.
     */
    @Query("UPDATE sleep_audio_events SET clipFilePath = NULL, clipDurationMs = 0 WHERE id = :eventId AND isPtt = 0")
    suspend fun clearClip(eventId: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SleepAudioEventEntity): Long

    @Query(
        "UPDATE sleep_audio_events " +
            "SET clipFilePath = :clipFilePath, clipDurationMs = :clipDurationMs " +
            "WHERE id = :eventId"
    )
    /**
     * Unlike clearClip, this also changes isPtt rows. It returns 1 when the id exists, else 0.
     */
    suspend fun updateClip(eventId: Long, clipFilePath: String, clipDurationMs: Long): Int

    @Query("DELETE FROM sleep_audio_events WHERE id = :id")
    suspend fun deleteById(id: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMetadataBlocking(entity: SleepAudioEventEntity): Long

    @Query("DELETE FROM sleep_audio_events WHERE id = :id")
    fun deleteByIdBlocking(id: Long): Int
}
