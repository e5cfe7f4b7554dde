/*
 * Applies one sync batch of sound-category links in a single transaction. Changed links are
 * inserted, removed links are deleted pair by pair, and the data version is written last. If any
 * step throws, the whole batch rolls back, including the version.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.database.entity.SoundCategoryRefEntity

@Dao
abstract class SoundCategoryRefDao {

    /**
     * Removes every link of all the listed sounds in one statement.
     */
    @Transaction
    @Query("DELETE FROM sound_category_refs WHERE soundId IN (:soundIds)")
    abstract suspend fun deleteBySoundIds(soundIds: List<Int>)

    /**
     * Rows whose key conflicts with an existing row are skipped, not overwritten.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun syncReplace(refs: List<SoundCategoryRefEntity>)

    @Transaction
    @Query("DELETE FROM sound_category_refs WHERE soundId = :soundId AND categoryId = :categoryId")
    abstract suspend fun syncDelete(
        soundId: Int,
        categoryId: Int
    )

    /**
     * REPLACE overwrites any stored version row that has the same key.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun syncUpsertDataVersion(version: DataVersionEntity)

    @Transaction
    open suspend fun applySoundCategoryRefSync(
        changedRefs: List<SoundCategoryRefEntity>,
        deletedRefs: List<SoundCategoryRefKey>,
        dataVersion: DataVersionEntity
    ) {
        // An empty change list skips the insert call entirely.
        if (changedRefs.isNotEmpty()) {
            syncReplace(changedRefs)
        }
        // Deletes run after inserts, so a pair that appears in both lists ends up removed.
        deletedRefs.forEach { key ->
            syncDelete(
                soundId = key.soundId,
                categoryId = key.categoryId
            )
        }
        syncUpsertDataVersion(dataVersion)
    }
}
