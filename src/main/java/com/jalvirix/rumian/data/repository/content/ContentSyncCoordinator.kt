package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.database.dao.DataVersionDao
import com.jalvirix.rumian.core.network.ApiService
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class ContentSyncCoordinator @Inject constructor(
    private val api: ApiService,
    private val dataVersionDao: DataVersionDao,
    private val categorySyncRepository: CategorySyncRepository,
    private val soundSyncRepository: SoundSyncRepository,
    private val sleepBackgroundSoundRepository: SleepBackgroundSoundRepository,
    private val combinationSoundRepository: CombinationSoundRepository,
    private val contentCollectionRepository: ContentCollectionRepository,
) {
    private val syncMutex = Mutex()

    @Volatile
    private var lastManifestCheckAt: Long = 0L

    suspend fun syncChangedContent(force: Boolean = false) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            val now = System.currentTimeMillis()
            // Skips if the last completed check was under 30 s ago. Callers queued on the mutex
            // therefore skip once the first finishes.
            if (!force && now - lastManifestCheckAt < MIN_MANIFEST_CHECK_INTERVAL_MS) {
                return@withLock
            }

            // A thrown call, a non-200 code or a null body all count as no manifest.
            val manifest = runCatchingCancellable { api.getContentManifest() }
                .getOrNull()
                ?.takeIf { response -> response.code == 200 }
                ?.data

            // Without a manifest there is no way to tell what changed, so everything is synced.
            if (manifest == null) {
                fallbackSyncAll()
                lastManifestCheckAt = System.currentTimeMillis()
                return@withContext
            }

            val serverVersions = manifest.datasets
            val localVersions = dataVersionDao.getTableVersions(
                listOf(
                    TABLE_CATEGORY,
                    TABLE_SOUND,
                    TABLE_SOUND_CATEGORY_REF,
                    TABLE_SLEEP_BACKGROUND_SOUND,
                    TABLE_COMBINATION_SOUND,
                    TABLE_CONTENT_COLLECTION,
                )
            ).associate { it.tableName to it.version }

            coroutineScope {
                val tasks = mutableListOf<Deferred<Unit>>()

                if (isBehind(serverVersions[TABLE_CATEGORY], localVersions[TABLE_CATEGORY])) {
                    tasks += async {
                        runCatchingCancellable { categorySyncRepository.syncCategory() }
                    }
                }

                // One sound refresh serves both the sound table and its category link table.
                if (isBehind(serverVersions[TABLE_SOUND], localVersions[TABLE_SOUND]) ||
                    isBehind(serverVersions[TABLE_SOUND_CATEGORY_REF], localVersions[TABLE_SOUND_CATEGORY_REF])
                ) {
                    tasks += async {
                        runCatchingCancellable {
                            soundSyncRepository.forceUpdate()
                            // Makes the block return Unit, so the task fits the Deferred<Unit>
                            // list whatever forceUpdate returns.
                            Unit
                        }
                    }
                }

                if (isBehind(serverVersions[TABLE_SLEEP_BACKGROUND_SOUND], localVersions[TABLE_SLEEP_BACKGROUND_SOUND])) {
                    tasks += async {
                        runCatchingCancellable { sleepBackgroundSoundRepository.syncFromServer() }
                    }
                }

                if (isBehind(serverVersions[TABLE_COMBINATION_SOUND], localVersions[TABLE_COMBINATION_SOUND])) {
                    tasks += async {
                        runCatchingCancellable { combinationSoundRepository.syncFromServer() }
                    }
                }

                if (isBehind(serverVersions[TABLE_CONTENT_COLLECTION], localVersions[TABLE_CONTENT_COLLECTION])) {
                    tasks += async {
                        runCatchingCancellable { contentCollectionRepository.syncFromServer() }
                    }
                }

                // Task failures are already caught, so this only throws on cancellation.
                tasks.awaitAll()
            }

            // Stamped even when some syncs failed, so failed tables wait for the next interval
            // unless forced. A thrown cancellation leaves the stamp unchanged.
            lastManifestCheckAt = System.currentTimeMillis()
        }
    }

    private fun isBehind(serverVersion: Int?, localVersion: Int?): Boolean {
        // A table missing from the manifest is never synced. A table with no local row counts as
        // version 0, so server 3 with no local row is behind.
        return serverVersion != null && serverVersion > (localVersion ?: 0)
    }

    /**
     * Rethrows cancellation so the caller's cancel still stops every task. Any other failure
     * becomes a discarded Result, so one failing sync never cancels its siblings in the enclosing
     * coroutineScope.
     */
    private suspend fun <T> runCatchingCancellable(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    private suspend fun fallbackSyncAll() = coroutineScope {
        listOf<Deferred<Unit>>(
            async { runCatchingCancellable { categorySyncRepository.syncCategory() } },
            async { runCatchingCancellable { soundSyncRepository.forceUpdate() } },
            async { runCatchingCancellable { sleepBackgroundSoundRepository.syncFromServer() } },
            async { runCatchingCancellable { combinationSoundRepository.syncFromServer() } },
            async { runCatchingCancellable { contentCollectionRepository.syncFromServer() } },
        ).awaitAll()
    }

    private companion object {
        const val TABLE_CATEGORY = "category"
        const val TABLE_SOUND = "sound"
        const val TABLE_SOUND_CATEGORY_REF = "sound_category_ref"
        const val TABLE_SLEEP_BACKGROUND_SOUND = "sleep_background_sound"
        const val TABLE_COMBINATION_SOUND = "combination_sound"
        const val TABLE_CONTENT_COLLECTION = "content_collection"
        const val MIN_MANIFEST_CHECK_INTERVAL_MS = 30_000L
    }
}
