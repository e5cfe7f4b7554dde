/*
 * Room access to monitoring gaps of a sleep session. A gap is inserted with a null endTimeMillis
 * and closed later by setting that column. Open gaps are looked up and closed per session, and
 * only closed gaps are removed through deleteFinishedBefore.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity

@Dao
interface SleepMonitorGapDao {
    @Insert
    suspend fun insert(entity: SleepMonitorGapEntity): Long

    @Query(
        "UPDATE sleep_monitor_gaps " +
            "SET endTimeMillis = :endTimeMillis " +
            "WHERE sessionId = :sessionId AND endTimeMillis IS NULL"
    )
    /**
     * Closes every open gap of the session at once with the same end time, not only the latest
     * one.
     */
    suspend fun closeOpenGaps(sessionId: Long, endTimeMillis: Long)

    @Query(
        "SELECT * FROM sleep_monitor_gaps " +
            "WHERE sessionId = :sessionId " +
            "ORDER BY startTimeMillis"
    )
    suspend fun getBySessionId(sessionId: Long): List<SleepMonitorGapEntity>

    @Query(
        "SELECT * FROM sleep_monitor_gaps " +
            "WHERE sessionId = :sessionId AND endTimeMillis IS NULL " +
            "ORDER BY startTimeMillis DESC LIMIT 1"
    )
    suspend fun getLatestOpenGap(sessionId: Long): SleepMonitorGapEntity?

    @Query("DELETE FROM sleep_monitor_gaps WHERE endTimeMillis IS NOT NULL AND endTimeMillis < :cutoffMillis")
    suspend fun deleteFinishedBefore(cutoffMillis: Long): Int
}
