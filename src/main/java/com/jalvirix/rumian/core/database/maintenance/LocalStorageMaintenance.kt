/*
 * Deletes sleep-monitoring data older than a fixed 30-day window. It first removes the on-disk
 * clip files for old audio events, then, in a single Room transaction, deletes finished samples
 * and gaps and clears the old clip records.
 */
package com.jalvirix.rumian.core.database.maintenance

import androidx.room.withTransaction
import com.jalvirix.rumian.core.database.AppDatabase
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocalStorageMaintenance @Inject constructor(
    private val database: AppDatabase,
    private val sampleDao: SleepMonitorSampleDao,
    private val gapDao: SleepMonitorGapDao,
    private val audioEventDao: SleepAudioEventDao
) {
    suspend fun runOnce(nowMillis: Long = System.currentTimeMillis()) {
        val cutoff = nowMillis - RAW_RETENTION_MS
        // Paths are read before clearOldClips runs below, and runCatching lets one failed delete
        // skip only that file.
        audioEventDao.getOldClipPaths(cutoff).forEach { path ->
            runCatching {
                val file = File(path)
                if (file.isFile) file.delete()
            }
        }
        database.withTransaction {
            sampleDao.deleteFinishedBefore(cutoff)
            gapDao.deleteFinishedBefore(cutoff)
            audioEventDao.clearOldClips(cutoff)
        }
    }

    private companion object {
        const val RAW_RETENTION_DAYS = 30L
        /**
         * 30 × 86,400,000 gives 2,592,000,000 ms, and the Long literals keep this product from
         * overflowing Int.
         */
        const val RAW_RETENTION_MS = RAW_RETENTION_DAYS * 24L * 60L * 60L * 1000L
    }
}
