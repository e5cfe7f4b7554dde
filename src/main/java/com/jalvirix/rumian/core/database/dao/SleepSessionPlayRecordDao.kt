/*
 * Tracks how long each item plays within a sleep session, with one row per session and item key.
 * startOrResume opens a play span by setting activeStartMillis, and close or
 * closeAllActiveForSession ends it by adding the elapsed milliseconds to totalPlayMs. The visible
 * queries return rows that have reached minPlayMs or are still playing. deleteTinyClosedRecords
 * and trimBySession prune what remains after spans close.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.jalvirix.rumian.core.database.entity.SleepSessionPlayRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SleepSessionPlayRecordDao {

    /**
     * A row is visible if it is still open or has at least minPlayMs in total. With the default of
     * 10000, a closed row holding 4000 ms is hidden and an open row holding 0 ms is shown. Oldest
     * lastSeenMillis comes first.
     */
    @Query("SELECT * FROM sleep_session_play_records WHERE sessionId = :sessionId AND (totalPlayMs >= :minPlayMs OR activeStartMillis IS NOT NULL) ORDER BY lastSeenMillis ASC")
    @Transaction
    fun observeVisibleBySession(
        sessionId: Long,
        minPlayMs: Long = 10_000L
    ): Flow<List<SleepSessionPlayRecordEntity>>

    @Query("SELECT * FROM sleep_session_play_records WHERE sessionId = :sessionId AND itemKey = :itemKey LIMIT 1")
    @Transaction
    suspend fun getBySessionAndItemKey(
        sessionId: Long,
        itemKey: String
    ): SleepSessionPlayRecordEntity?

    @Query("SELECT * FROM sleep_session_play_records WHERE sessionId = :sessionId AND (totalPlayMs >= :minPlayMs OR activeStartMillis IS NOT NULL) ORDER BY lastSeenMillis ASC")
    @Transaction
    suspend fun getVisibleBySession(
        sessionId: Long,
        minPlayMs: Long = 10_000L
    ): List<SleepSessionPlayRecordEntity>

    /**
     * With IGNORE, Room returns -1 instead of a row id when the row conflicts with an existing
     * one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Transaction
    suspend fun insertIgnore(record: SleepSessionPlayRecordEntity): Long

    @Update
    @Transaction
    suspend fun update(record: SleepSessionPlayRecordEntity)

    @Transaction
    suspend fun startOrResume(record: SleepSessionPlayRecordEntity) {
        // The read and the following write run in one transaction, so the row cannot change
        // between the lookup and the update.
        val existing = getBySessionAndItemKey(record.sessionId, record.itemKey)
        if (existing == null) {
            // A new row is stored exactly as given, so the caller's activeStartMillis and
            // playCount become its starting state.
            insertIgnore(record)
        } else {
            val nowMillis = record.lastSeenMillis
            // Only a resume from a closed state counts as a new play. A closed row with playCount
            // 2 becomes 3, while a repeated call on an open row keeps 2 and only refreshes its
            // metadata.
            val nextPlayCount = if (existing.activeStartMillis == null) {
                existing.playCount + 1
            } else {
                existing.playCount
            }

            // Display and sound fields always take the incoming values. A null duration or
            // progress keeps the stored one. An already open span keeps its original start, so its
            // elapsed time is measured from the first start.
            update(
                existing.copy(
                    targetType = record.targetType,
                    targetId = record.targetId,
                    contentType = record.contentType,
                    title = record.title,
                    subtitle = record.subtitle,
                    cover = record.cover,
                    brief = record.brief,
                    mixKey = record.mixKey,
                    iconCode1 = record.iconCode1,
                    iconCode2 = record.iconCode2,
                    iconCode3 = record.iconCode3,
                    colorHex1 = record.colorHex1,
                    colorHex2 = record.colorHex2,
                    colorHex3 = record.colorHex3,
                    soundName1 = record.soundName1,
                    soundName2 = record.soundName2,
                    soundName3 = record.soundName3,
                    sound1Id = record.sound1Id,
                    sound1Volume = record.sound1Volume,
                    sound2Id = record.sound2Id,
                    sound2Volume = record.sound2Volume,
                    sound3Id = record.sound3Id,
                    sound3Volume = record.sound3Volume,
                    durationSec = record.durationSec ?: existing.durationSec,
                    lastProgressSec = record.lastProgressSec ?: existing.lastProgressSec,
                    lastSeenMillis = nowMillis,
                    activeStartMillis = existing.activeStartMillis ?: nowMillis,
                    playCount = nextPlayCount,
                    updatedAtMillis = nowMillis
                )
            )
        }
    }

    @Transaction
    suspend fun close(
        sessionId: Long,
        itemKey: String,
        nowMillis: Long,
        lastProgressSec: Int?,
        durationSec: Int?
    ) {
        // Calling this for an unknown session and item pair does nothing.
        val existing = getBySessionAndItemKey(sessionId, itemKey) ?: return
        val activeStart = existing.activeStartMillis
        // Elapsed span time, for example a start of 1000 and now of 16000 adds 15000 ms. A now
        // earlier than the start clamps to 0. A row that is already closed adds 0 but still
        // updates its progress and lastSeenMillis.
        val sessionPlayDelta = if (activeStart != null) {
            (nowMillis - activeStart).coerceAtLeast(0L)
        } else {
            0L
        }
        update(
            existing.copy(
                durationSec = durationSec ?: existing.durationSec,
                lastProgressSec = lastProgressSec ?: existing.lastProgressSec,
                lastSeenMillis = nowMillis,
                activeStartMillis = null,
                totalPlayMs = existing.totalPlayMs + sessionPlayDelta,
                updatedAtMillis = nowMillis
            )
        )
    }

    @Transaction
    suspend fun closeAllActiveForSession(
        sessionId: Long,
        nowMillis: Long
    ) {
        // Each open row is closed in the same way as close, but without changing duration or
        // progress.
        val actives = getActiveBySession(sessionId)
        actives.forEach { record ->
            update(
                record.copy(
                    lastSeenMillis = nowMillis,
                    activeStartMillis = null,
                    totalPlayMs = record.totalPlayMs +
                            (nowMillis - (record.activeStartMillis ?: nowMillis)).coerceAtLeast(0L),
                    updatedAtMillis = nowMillis
                )
            )
        }
    }

    @Query("SELECT * FROM sleep_session_play_records WHERE sessionId = :sessionId AND activeStartMillis IS NOT NULL")
    @Transaction
    suspend fun getActiveBySession(
        sessionId: Long
    ): List<SleepSessionPlayRecordEntity>

    /**
     * Deletes closed rows below the threshold, which are exactly the closed rows the visible
     * queries hide. Open rows are kept whatever their total.
     */
    @Query(
        """
        DELETE FROM sleep_session_play_records
        WHERE sessionId = :sessionId AND activeStartMillis IS NULL AND totalPlayMs < :minPlayMs
        """
    )
    @Transaction
    suspend fun deleteTinyClosedRecords(
        sessionId: Long,
        minPlayMs: Long = 10_000L
    )

    /**
     * Keeps the keepCount most recently seen rows of the session and deletes the rest. For
     * example, 35 rows with the default of 30 lose their 5 oldest. If rows share a lastSeenMillis
     * at the cutoff, which of them survives is not fixed.
     */
    @Query(
        """
        DELETE FROM sleep_session_play_records
        WHERE sessionId = :sessionId AND id NOT IN (
            SELECT id FROM sleep_session_play_records
            WHERE sessionId = :sessionId
            ORDER BY lastSeenMillis DESC
            LIMIT :keepCount
        )
        """
    )
    @Transaction
    suspend fun trimBySession(sessionId: Long, keepCount: Int = 30)
}
