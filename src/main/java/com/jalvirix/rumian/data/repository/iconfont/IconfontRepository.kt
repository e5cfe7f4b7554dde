package com.jalvirix.rumian.data.repository.iconfont

import android.util.Log
import com.jalvirix.rumian.core.database.dao.DataVersionDao
import com.jalvirix.rumian.core.database.entity.DataVersionEntity
import com.jalvirix.rumian.core.network.ApiService
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IconfontRepository @Inject constructor(
    private val api: ApiService,
    private val dataVersionDao: DataVersionDao,
) {
    // The version that came with a URL, recorded only once that font is saved.
    private var pendingVersion: DataVersionEntity? = null

    /**
     * Runs on the IO dispatcher. Returns null when the server gives no usable URL, and throws when
     * the response code is not 200.
     */
    suspend fun syncAndGetTtfUrl(forceFullSync: Boolean = false): String? = withContext(Dispatchers.IO) {
        syncAndGetTtfUrlInternal(forceFullSync = forceFullSync, allowRetryFull = false)
    }

    private suspend fun syncAndGetTtfUrlInternal(
        forceFullSync: Boolean,
        allowRetryFull: Boolean,
    ): String? {
        val now = System.currentTimeMillis()
        val localVersion = dataVersionDao.getTableVersion(TABLE) ?: 0
        // A null version asks the server for a full sync. With no stored row, 0 is sent instead.
        val version = if (forceFullSync) null else localVersion
        val response = api.syncIconfont(clientVersion = version)
        if (response.code != 200) {
            throw IllegalStateException("iconfont sync failed: ${response.msg}")
        }
        val data = response.data
        val first = data?.iconfonts.orEmpty().firstOrNull()
        // Only the first iconfont entry is read. A blank URL counts as absent.
        val rawUrl = first?.ttfUrl?.trim()?.takeIf { it.isNotBlank() }
        val normalizedUrl = rawUrl?.let(::normalizeUrl)
        Log.i(TAG, "sync parsed ttfUrl=$normalizedUrl, iconfontsSize=${data?.iconfonts?.size ?: 0}, serverVersion=${data?.serverVersion}, forceFullSync=$forceFullSync")
        if (normalizedUrl.isNullOrBlank() && allowRetryFull) {
            Log.w(TAG, "no ttfUrl from incremental sync, retry full sync")
            return syncAndGetTtfUrlInternal(forceFullSync = true, allowRetryFull = false)
        }
        // A full sync without a URL leaves the stored version untouched
        if (normalizedUrl.isNullOrBlank() && forceFullSync) {
            return normalizedUrl
        }
        // A sync with a URL leaves the new version to confirmTtfSaved; an incremental one without a
        // URL records it at once. If the server sends no version, the local one is kept.
        val entity = DataVersionEntity(
            tableName = TABLE,
            version = data?.serverVersion ?: localVersion,
            lastSyncTime = now,
        )
        if (normalizedUrl.isNullOrBlank()) dataVersionDao.upsert(entity) else pendingVersion = entity
        return normalizedUrl
    }

    /** Records the version that came with the last URL, once its font is saved. */
    suspend fun confirmTtfSaved() = withContext(Dispatchers.IO) {
        pendingVersion?.let { dataVersionDao.upsert(it) }
        pendingVersion = null
    }

    private fun normalizeUrl(url: String): String {
        val trimmed = url.trim()
        return when {
            trimmed.startsWith("http://") || trimmed.startsWith("https://") -> trimmed
            trimmed.startsWith("//") -> "https:$trimmed"
            else -> "https://$trimmed"
        }
    }

    private companion object {
        const val TABLE = "iconfont"
        const val TAG = "Iconfont"
    }
}
