/*
 * Room access to background sounds kept in step by sync batches. applySync replaces the changed
 * rows, removes the deleted ids and stores the matching data version, all in one transaction, so
 * the stored version never gets ahead of or behind the rows.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.database.entity.SleepBackgroundSoundEntity

@Dao
abstract class SleepBackgroundSoundDao {
    @Query("SELECT * FROM sleep_background_sounds WHERE enabled = 1 ORDER BY createdAt DESC")
    abstract suspend fun getEnabledOnce(): List<SleepBackgroundSoundEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun syncReplace(items: List<SleepBackgroundSoundEntity>)

    @Query("DELETE FROM sleep_background_sounds WHERE id IN (:ids)")
    abstract suspend fun syncDelete(ids: List<Long>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun syncUpsertDataVersion(entity: DataVersionEntity)

    @Transaction
    open suspend fun applySync(
        changedItems: List<SleepBackgroundSoundEntity>,
        deletedIds: List<Long>,
        dataVersion: DataVersionEntity,
    ) {
        // An empty list is skipped, so no statement runs for it, while the data version below is
        // stored on every call.
        if (changedItems.isNotEmpty()) syncReplace(changedItems)
        if (deletedIds.isNotEmpty()) syncDelete(deletedIds)
        syncUpsertDataVersion(dataVersion)
    }
}
