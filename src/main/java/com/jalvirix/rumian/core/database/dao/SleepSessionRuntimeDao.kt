/*
 * Holds the stored sleep session runtime state. upsert replaces any row with the same key,
 * getCurrent reads only the row whose id is 1, and clear removes every row.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.jalvirix.rumian.core.database.entity.SleepSessionRuntimeEntity

@Dao
interface SleepSessionRuntimeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    suspend fun upsert(entity: SleepSessionRuntimeEntity)

    @Query("SELECT * FROM sleep_session_runtime WHERE id = 1")
    @Transaction
    suspend fun getCurrent(): SleepSessionRuntimeEntity?

    @Query("DELETE FROM sleep_session_runtime")
    @Transaction
    suspend fun clear()
}
