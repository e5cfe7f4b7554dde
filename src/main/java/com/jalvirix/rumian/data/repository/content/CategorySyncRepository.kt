/*
 * Fetches category changes newer than the locally stored table version, applies them to Room, and
 * records the server's version for the next call. Replacements, deletions and the version row are
 * written in one transaction, so they commit or roll back together. The mutex runs callers one at
 * a time, so two syncs never start from the same stored version.
 */
package com.jalvirix.rumian.data.repository.content

import androidx.room.withTransaction
import com.jalvirix.rumian.core.database.AppDatabase
import com.jalvirix.rumian.core.database.dao.CategoryDao
import com.jalvirix.rumian.core.database.dao.DataVersionDao
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CategorySyncRepository @Inject constructor(
    private val database: AppDatabase,
    private val api: ApiService,
    private val categoryDao: CategoryDao,
    private val dataVersionDao: DataVersionDao,
) {
    /**
     * Held for the whole call, so the version read and the version write are never interleaved
     * with another sync.
     */
    private val syncMutex = Mutex()

    suspend fun syncCategory(): Int = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // A table with no version row sends 0.
            val localVersion = dataVersionDao.getTableVersion(TABLE) ?: 0
            val response = api.syncCategory(localVersion)
            // A non-200 code throws before any write, leaving both the categories and the stored
            // version unchanged.
            if (response.code != 200) {
                throw ApiBusinessException(response.code, response.msg.ifBlank { "分类同步失败" })
            }
            val now = System.currentTimeMillis()
            val data = response.data
            // Without a payload the local version is kept and only the sync time is refreshed
            val serverVersion = data?.serverVersion ?: localVersion
            database.withTransaction {
                if (data != null) {
                    // Invalid items are dropped, so the rest of the batch is still applied.
                    val changed = data.changedCategories.mapNotNull { it.toEntityOrNull() }
                    if (changed.isNotEmpty()) {
                        categoryDao.syncReplace(changed)
                    }
                    if (data.deletedCategoryIds.isNotEmpty()) {
                        // Ids of zero or below are filtered out.
                        categoryDao.syncDelete(data.deletedCategoryIds.filter { it > 0 })
                    }
                }
                // If a replace or delete throws, this row is rolled back too, so the next sync
                // asks again from the old version.
                dataVersionDao.upsert(DataVersionEntity(tableName = TABLE, version = serverVersion, lastSyncTime = now))
            }
            // For example, with local version 3 and server version 7 this returns 7; with no
            // payload it returns 3.
            serverVersion
        }
    }

    private companion object {
        const val TABLE = "category"
    }
}
