/*
 * Keeps a local table of sleep background sounds in step with the server by version number. sync
 * reads the stored table version, asks the API for changes since it, and passes changed rows,
 * deleted ids and the new version to the DAO in one applySync call. listEnabled runs a first sync
 * only when no version is stored, then reads enabled rows from the database.
 */
package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.dao.DataVersionDao
import com.jalvirix.rumian.core.database.dao.SleepBackgroundSoundDao
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.database.entity.SleepBackgroundSoundEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class SleepBackgroundSoundRepository @Inject constructor(
    private val api: ApiService,
    private val dao: SleepBackgroundSoundDao,
    private val dataVersionDao: DataVersionDao
) {
    /**
     * Held for the whole sync so two callers cannot read the same local version and apply their
     * results out of order.
     */
    private val syncMutex = Mutex()

    suspend fun sync(): Int = withContext(Dispatchers.IO) {
        syncMutex.withLock {
        val now = System.currentTimeMillis()
        // A missing version row counts as 0, so the first request asks the server for everything.
        val localVersion = dataVersionDao.getTableVersion(TABLE_SLEEP_BACKGROUND_SOUND) ?: 0
        val result = api.syncSleepBackgroundSound(localVersion)
        if (result.code != 200) {
            throw ApiBusinessException(result.code, result.msg.ifBlank { "助眠底音同步失败" })
        }
        val response = result.data
        if (response == null) {
            // With no payload the version row is still written, keeping the old version with a
            // fresh timestamp, so listEnabled no longer triggers a first sync.
            dao.applySync(
                changedItems = emptyList(),
                deletedIds = emptyList(),
                dataVersion = DataVersionEntity(TABLE_SLEEP_BACKGROUND_SOUND, localVersion, now)
            )
            return@withLock localVersion
        }

        // When needSync is false both lists stay empty and only the version row changes.
        val items =
            if (response.needSync) response.changedItems.map { it.toEntity() }
            else emptyList<SleepBackgroundSoundEntity>()
        val deletedIds =
            if (response.needSync) response.deletedIds.filter { it > 0 }
            else emptyList()

        dao.applySync(
            changedItems = items,
            deletedIds = deletedIds,
            dataVersion = DataVersionEntity(TABLE_SLEEP_BACKGROUND_SOUND, response.serverVersion, now)
        )
        response.serverVersion
        }
    }

    suspend fun listEnabled(): List<SleepBackgroundSoundEntity> = withContext(Dispatchers.IO) {
        val current = dataVersionDao.getTableVersion(TABLE_SLEEP_BACKGROUND_SOUND)
        if (current == null) {
            // Only runs while no version row exists, and any exception from sync reaches the
            // caller.
            sync()
        }
        dao.getEnabledOnce()
    }

    private companion object {
        const val TABLE_SLEEP_BACKGROUND_SOUND = "sleep_background_sound"
    }
}
