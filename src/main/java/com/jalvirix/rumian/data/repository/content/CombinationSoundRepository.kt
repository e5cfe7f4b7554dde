/*
 * Keeps a local Room table of combination sounds in step with the server, while UI code reads it
 * through a Flow from the DAO. sync sends the stored table version to the server and applies the
 * returned changed and deleted rows. It then saves the new version and sync time in one
 * transaction. A mutex lets only one sync run at a time. fetchPage writes one page of enabled
 * items straight into the same table and leaves the stored version unchanged.
 */
package com.jalvirix.rumian.data.repository.content

import androidx.room.withTransaction
import com.jalvirix.rumian.core.database.AppDatabase
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao
import com.jalvirix.rumian.core.database.dao.DataVersionDao
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class CombinationSoundRepository @Inject constructor(
    private val database: AppDatabase,
    private val api: ApiService,
    private val dao: CombinationSoundDao,
    private val dataVersionDao: DataVersionDao
) {
    /**
     * Holding this lock across reading the stored version, the request and saving the new version
     * stops two syncs from sending the same version and applying overlapping changes.
     */
    private val syncMutex = Mutex()

    fun observeByCategoryId(categoryId: Int): Flow<List<CombinationSoundEntity>> =
        dao.observeByCategoryId(categoryId)

    suspend fun sync(): Int = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // A missing version row counts as 0, which selects the full-replace branch below.
            val clientVersion = dataVersionDao.getTableVersion(TABLE) ?: 0
            val response = api.syncCombinationSound(clientVersion)
            // Any code other than 200 throws before the transaction, so local rows and the stored
            // version stay unchanged.
            if (response.code != 200) {
                throw ApiBusinessException(
                    response.code,
                    response.msg.ifBlank { "组合音同步失败" }
                )
            }
            val data = response.data
            // A null payload keeps the client version, so only lastSyncTime moves forward.
            val serverVersion = data?.serverVersion ?: clientVersion
            val now = System.currentTimeMillis()
            // Rows and version are written together, so a failure leaves neither half-applied.
            database.withTransaction {
                if (data != null && data.needSync) {
                    // Without a local version the whole table is replaced
                    if (clientVersion <= 0) dao.clearAll()
                    val changed = data.changedItems.map { it.toEntity() }
                    if (changed.isNotEmpty()) dao.upsertAll(changed)
                    // Non-positive ids are dropped, e.g. [0, 5, -1] becomes [5].
                    val deletedIds = data.deletedIds.filter { it > 0 }
                    if (deletedIds.isNotEmpty()) dao.deleteByIds(deletedIds)
                }
                // This runs even when needSync is false, so every successful call updates
                // lastSyncTime.
                dataVersionDao.upsert(
                    DataVersionEntity(
                        tableName = TABLE,
                        version = serverVersion,
                        lastSyncTime = now
                    )
                )
            }
            // Returns the version just stored; e.g. clientVersion 3 with a null payload returns 3.
            serverVersion
        }
    }

    /**
     * Asks only for enabled items, upserts the page without the sync mutex or a transaction, and
     * returns the server's total count for paging.
     */
    suspend fun fetchPage(pageNum: Int, pageSize: Int, categoryId: Int): Long {
        val response = api.getCombinationSoundPage(
            pageNum = pageNum,
            pageSize = pageSize,
            categoryId = categoryId,
            isEnabled = 1
        )
        if (response.code != 200) {
            throw ApiBusinessException(response.code, response.msg.ifBlank { "官方推荐加载失败" })
        }
        val data = response.data
            ?: throw IllegalStateException("empty data")
        dao.upsertAll(data.records.map { it.toEntity() })
        return data.total
    }

    private companion object {
        const val TABLE = "combination_sound"

    }
}
