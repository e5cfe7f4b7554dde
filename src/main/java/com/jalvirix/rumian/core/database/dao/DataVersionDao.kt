/*
 * Records a version number for each named table so callers can tell whether their cached data is
 * current. Reads take one name or a list of names, and writes replace the stored row.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.jalvirix.rumian.core.database.entity.DataVersionEntity

@Dao
interface DataVersionDao {

    /**
     * Returns null when no version has been stored for the table name.
     */
    @Query("SELECT version FROM data_version WHERE table_name = :tableName LIMIT 1")
    suspend fun getTableVersion(tableName: String): Int?

    @Query("SELECT * FROM data_version WHERE table_name IN (:tableNames)")
    suspend fun getTableVersions(tableNames: List<String>): List<DataVersionEntity>

    /**
     * REPLACE means a second write for the same key overwrites the stored version instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: DataVersionEntity)
}
