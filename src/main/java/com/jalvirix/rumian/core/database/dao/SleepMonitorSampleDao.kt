/*
 * Room access to timestamped monitoring samples of a sleep session. Inserts append rows, and reads
 * return them in recordTimeMillis order or only the newest one. Old rows are purged by time.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity

@Dao
interface SleepMonitorSampleDao {
    /**
     * Plain insert with the default ABORT strategy, so a duplicate primary key fails instead of
     * replacing the row.
     */
    @Insert
    suspend fun insert(entity: SleepMonitorSampleEntity): Long

    @Query(
        "SELECT * FROM sleep_monitor_samples " +
            "WHERE sessionId = :sessionId " +
            "ORDER BY recordTimeMillis"
    )
    suspend fun getBySessionId(sessionId: Long): List<SleepMonitorSampleEntity>

    @Query(
        "SELECT * FROM sleep_monitor_samples " +
            "WHERE sessionId = :sessionId " +
            "ORDER BY recordTimeMillis DESC LIMIT 1"
    )
    /**
     * Returns null when the session has no samples yet.
     */
    suspend fun getLatestBySessionId(sessionId: Long): SleepMonitorSampleEntity?

    @Query("DELETE FROM sleep_monitor_samples WHERE recordTimeMillis < :cutoffMillis")
    suspend fun deleteFinishedBefore(cutoffMillis: Long): Int
}
