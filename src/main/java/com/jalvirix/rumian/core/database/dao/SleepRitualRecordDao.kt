/*
 * Room access to ritual step records grouped by runId, one row per stepIndex. A run starts
 * unbound, with a null sessionId. findLatestUnboundRunIdBeforeSession picks the newest such run
 * started in the window before a session, and attachRunToSession binds all of that run's rows to
 * the session. finishStep closes each step once, and only finished steps are read back.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity

@Dao
interface SleepRitualRecordDao {
    @Query("UPDATE sleep_ritual_records SET sessionId = :sessionId, source = 'app_session', updatedAtMillis = :updatedAtMillis WHERE runId = :runId")
    suspend fun attachRunToSession(runId: String, sessionId: Long, updatedAtMillis: Long): Int

    @Query(
        "UPDATE sleep_ritual_records " +
            "SET endedAtMillis = :endedAtMillis, actualSeconds = :elapsedSeconds, status = :status, updatedAtMillis = :updatedAtMillis " +
            "WHERE runId = :runId AND stepIndex = :stepIndex AND endedAtMillis IS NULL"
    )
    /**
     * The endedAtMillis IS NULL guard makes this a one-shot update: a second call returns 0 and
     * keeps the first values.
     */
    suspend fun finishStep(runId: String, stepIndex: Int, endedAtMillis: Long, elapsedSeconds: Int, status: String, updatedAtMillis: Long): Int

    @Query("SELECT * FROM sleep_ritual_records WHERE sessionId = :sessionId AND endedAtMillis IS NOT NULL ORDER BY stepIndex ASC")
    suspend fun getFinishedBySessionId(sessionId: Long): List<SleepRitualRecordEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SleepRitualRecordEntity): Long

    @Query(
        "SELECT runId FROM sleep_ritual_records " +
            "WHERE sessionId IS NULL AND startedAtMillis BETWEEN :windowStartMillis AND :sessionStartMillis " +
            "ORDER BY startedAtMillis DESC LIMIT 1"
    )
    suspend fun findLatestUnboundRunIdBeforeSession(sessionStartMillis: Long, windowStartMillis: Long): String?
}
