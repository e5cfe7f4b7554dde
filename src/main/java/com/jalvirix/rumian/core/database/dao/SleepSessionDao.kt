/*
 * Room access to sleep sessions, where a null endTimeMillis marks a session as active. Readers
 * find the newest active session by start time. closeOtherActiveSessions ends every other active
 * session, so only the kept id can stay open. Sample and heartbeat times are written with
 * single-column updates instead of full entity updates.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SleepSessionDao {
    @Query("SELECT id FROM sleep_sessions WHERE endTimeMillis IS NULL ORDER BY startTimeMillis DESC LIMIT 1")
    fun observeLatestActiveSessionId(): Flow<Long?>

    @Query("SELECT * FROM sleep_sessions WHERE id = :id")
    fun observeById(id: Long): Flow<SleepSessionEntity?>

    @Query("SELECT * FROM sleep_sessions WHERE id = :id")
    suspend fun getById(id: Long): SleepSessionEntity?

    @Query("SELECT * FROM sleep_sessions WHERE endTimeMillis IS NULL ORDER BY startTimeMillis DESC LIMIT 1")
    suspend fun getLatestActiveSession(): SleepSessionEntity?

    @Query("SELECT * FROM sleep_sessions WHERE endTimeMillis IS NULL ORDER BY startTimeMillis DESC")
    suspend fun getActiveSessions(): List<SleepSessionEntity>

    /**
     * Returns the newest finished session with the same mode, excluding the given one. That
     * session may have started after the given one.
     */
    @Query("SELECT * FROM sleep_sessions WHERE id != :sessionId AND mode = :mode AND endTimeMillis IS NOT NULL ORDER BY startTimeMillis DESC LIMIT 1")
    suspend fun getPreviousComparableSession(sessionId: Long, mode: String): SleepSessionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SleepSessionEntity): Long

    /**
     * Matches by primary key and rewrites every column, so a stale copy can overwrite values
     * written in the meantime by the single-column updates below.
     */
    @Update
    suspend fun update(entity: SleepSessionEntity)

    @Query(
        "UPDATE sleep_sessions " +
            "SET endTimeMillis = :endTimeMillis, endReason = :endReason " +
            "WHERE endTimeMillis IS NULL AND id != :keepSessionId"
    )
    suspend fun closeOtherActiveSessions(keepSessionId: Long, endTimeMillis: Long, endReason: String)

    @Query("UPDATE sleep_sessions SET lastSampleTimeMillis = :sampleTimeMillis WHERE id = :sessionId")
    suspend fun updateLastSampleTime(sessionId: Long, sampleTimeMillis: Long)

    @Query("UPDATE sleep_sessions SET lastHeartbeatTimeMillis = :heartbeatTimeMillis WHERE id = :sessionId")
    suspend fun updateLastHeartbeatTime(sessionId: Long, heartbeatTimeMillis: Long)
}
