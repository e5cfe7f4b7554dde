/*
 * Reads enabled sounds from the local sounds table, either by category through the
 * sound_category_refs join table, all at once, or by a list of ids. It also applies a server sync
 * batch in one transaction. Changed rows are replaced, removed ids are deleted, and the
 * DataVersionEntity recorded for the batch is written with them. Because of the transaction,
 * readers never see the sounds and the stored version out of step.
 */
package com.jalvirix.rumian.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.database.entity.SoundEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class SoundDao {

    /**
     * This is the same join and filter as observeByCategoryId, but it returns one snapshot. The
     * Flow variant emits again whenever Room sees the queried tables change.
     */
    @Query(
        """
        SELECT s.* FROM sounds s
        INNER JOIN sound_category_refs r ON s.id = r.soundId
        WHERE r.categoryId = :categoryId AND s.is_enabled = 1
        ORDER BY s.sort_order ASC
        """
    )
    abstract suspend fun getByCategoryIdOnce(categoryId: Int): List<SoundEntity>

    @Query(
        """
        SELECT s.* FROM sounds s
        INNER JOIN sound_category_refs r ON s.id = r.soundId
        WHERE r.categoryId = :categoryId AND s.is_enabled = 1
        ORDER BY s.sort_order ASC
        """
    )
    abstract fun observeByCategoryId(categoryId: Int): Flow<List<SoundEntity>>

    @Query("SELECT * FROM sounds WHERE is_enabled = 1 ORDER BY sort_order ASC, id ASC")
    abstract suspend fun getAllEnabledOnce(): List<SoundEntity>

    /**
     * Unlike the other reads, this one does not filter on is_enabled, so disabled sounds are
     * returned too. Results follow sort_order and then id, not the order of the ids passed in. Ids
     * with no row are simply absent.
     */
    @Query("SELECT * FROM sounds WHERE id IN (:ids) ORDER BY sort_order ASC, id ASC")
    abstract suspend fun getByIdsOnce(ids: List<Int>): List<SoundEntity>

    /**
     * The alias maps icon_code onto SoundIconRow.iconCode. There is no ORDER BY, so callers should
     * match rows by id rather than by position.
     */
    @Query("SELECT id, icon_code AS iconCode FROM sounds WHERE id IN (:ids)")
    abstract suspend fun getIconCodesByIds(ids: List<Int>): List<SoundIconRow>

    /**
     * REPLACE removes any row with the same primary key before inserting, so a changed sound
     * overwrites its old row whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun syncReplace(list: List<SoundEntity>)

    @Query("DELETE FROM sounds WHERE id IN (:ids)")
    abstract suspend fun syncDelete(ids: List<Int>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun syncUpsertDataVersion(entity: DataVersionEntity)

    /**
     * Replace runs before delete, so an id in both lists ends up deleted. The data version is
     * written even when both lists are empty, which records a sync that brought no changes.
     */
    @Transaction
    open suspend fun applySoundSync(
        changedSounds: List<SoundEntity>,
        deletedIds: List<Int>,
        dataVersion: DataVersionEntity,
    ) {
        if (changedSounds.isNotEmpty()) {
            syncReplace(changedSounds)
        }
        if (deletedIds.isNotEmpty()) {
            syncDelete(deletedIds)
        }
        syncUpsertDataVersion(dataVersion)
    }

    data class SoundIconRow(
        val id: Int,
        val iconCode: String,
    )
}
