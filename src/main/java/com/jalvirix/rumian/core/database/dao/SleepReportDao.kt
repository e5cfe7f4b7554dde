/*
 * Room access to sleep reports, looked up by id, session, time range or local calendar date, plus
 * the bookkeeping for uploading reports to a server. Cloud sync walks reports in id-ordered pages
 * through getPendingCloudSyncPage. Each attempt is recorded with updateCloudSyncState, which also
 * raises the attempt counter.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SleepReportDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SleepReportEntity): Long

    /**
     * REPLACE keeps one report per id and per session; the returned row id is the report id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SleepReportEntity): Long

    @Query("SELECT * FROM sleep_reports WHERE id = :id")
    suspend fun getById(id: Long): SleepReportEntity?

    @Query("SELECT * FROM sleep_reports WHERE id = :id")
    fun observeById(id: Long): Flow<SleepReportEntity?>

    @Query("SELECT * FROM sleep_reports WHERE sessionId = :sessionId")
    suspend fun getBySessionId(sessionId: Long): SleepReportEntity?

    @Query("SELECT * FROM sleep_reports WHERE sleepStartMillis BETWEEN :startMillis AND :endMillis ORDER BY sleepStartMillis DESC")
    fun observeBetween(startMillis: Long, endMillis: Long): Flow<List<SleepReportEntity>>

    @Query("SELECT * FROM sleep_reports WHERE sleepStartMillis BETWEEN :startMillis AND :endMillis ORDER BY sleepStartMillis ASC")
    suspend fun getBetween(startMillis: Long, endMillis: Long): List<SleepReportEntity>

    /**
     * A report matches by its stored sleepDate when it has one, otherwise by sleepStartMillis.
     * Sorting falls back to the device-local date of the start time: for example, 1700000000000 ms
     * becomes 1700000000 seconds before date() converts it.
     */
    @Query("SELECT * FROM sleep_reports WHERE (sleepDate BETWEEN :startDate AND :endDate) OR (sleepDate IS NULL AND sleepStartMillis BETWEEN :startMillis AND :endMillis) ORDER BY COALESCE(sleepDate, date(sleepStartMillis / 1000, 'unixepoch', 'localtime')) ASC, sleepStartMillis ASC")
    suspend fun getForLocalDatePeriod(startDate: String, endDate: String, startMillis: Long, endMillis: Long): List<SleepReportEntity>

    /**
     * Picks PENDING and FAILED reports, plus SYNCING ones whose last attempt is older than
     * retryBeforeMillis and is treated as stalled. Pass the last id of the previous page as
     * afterId to get the next page.
     */
    @Query("SELECT * FROM sleep_reports WHERE ((cloudSyncState IN ('PENDING', 'FAILED')) OR (cloudSyncState = 'SYNCING' AND cloudSyncUpdatedAtMillis < :retryBeforeMillis)) AND id > :afterId ORDER BY id ASC LIMIT :limit")
    suspend fun getPendingCloudSyncPage(afterId: Long, retryBeforeMillis: Long, limit: Int): List<SleepReportEntity>

    @Query("SELECT * FROM sleep_reports ORDER BY sleepStartMillis DESC")
    suspend fun getAll(): List<SleepReportEntity>

    @Query("SELECT * FROM sleep_reports ORDER BY sleepStartMillis DESC")
    fun observeAll(): Flow<List<SleepReportEntity>>

    /**
     * A null serverReportId keeps the stored server id through COALESCE. syncedAtMillis and error
     * always overwrite their columns, even when null or zero.
     */
    @Query("UPDATE sleep_reports SET cloudSyncState = :state, cloudServerReportId = COALESCE(:serverReportId, cloudServerReportId), cloudSyncAttempts = cloudSyncAttempts + 1, cloudSyncUpdatedAtMillis = :attemptAtMillis, cloudSyncedAtMillis = :syncedAtMillis, cloudSyncLastError = :error WHERE id = :reportId")
    suspend fun updateCloudSyncState(
        reportId: Long,
        state: String,
        serverReportId: Long?,
        attemptAtMillis: Long,
        syncedAtMillis: Long,
        error: String?,
    )
}
