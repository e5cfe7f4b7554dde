/*
 * Syncs downloaded content only for the tables whose server version is ahead of the local one. It
 * fetches a manifest of per-table versions, compares them with the versions stored through the
 * DAO, and runs the matching repository syncs in parallel. Runs are serialized by a mutex and
 * skipped if the last check was under 30 seconds ago, unless forced. If no manifest is available,
 * every repository is synced instead. Each sync's errors are caught so one failure cannot cancel
 * the others, but cancellation still propagates.
 */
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
    internal val api: ApiService,
    private val dataVersionDao: DataVersionDao,
    internal val categorySyncRepository: CategorySyncRepository,
    internal val soundSyncRepository: SoundSyncRepository,
    internal val sleepBackgroundSoundRepository: SleepBackgroundSoundRepository,
    internal val combinationSoundRepository: CombinationSoundRepository,
    internal val contentCollectionRepository: ContentCollectionRepository,
) {
    /**
     * Held for a whole run, so two callers never fetch the manifest or sync at the same time; a
     * caller that had to wait will usually hit the interval check and return early.
     */
    private val syncMutex = Mutex()

    /**
     * Zero means no check has happened yet, so the first call always runs. The value is only set
     * after a run finishes, so a run that throws leaves it unchanged.
     */
    @Volatile
    private var lastManifestCheckAt: Long = 0L

    suspend fun syncChangedContent(force: Boolean = false) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            val now = System.currentTimeMillis()
            // Example: last check at 100_000 and now at 120_000 gives 20_000, which is under
            // 30_000, so nothing runs; force skips this check.
            if (!force && now - lastManifestCheckAt < MIN_MANIFEST_CHECK_INTERVAL_MS) {
                return@withLock
            }

            // A thrown error or a response code other than 200 turns into a null manifest.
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
            // A table with no stored version is missing from this map, and isBehind then treats
            // its local version as 0.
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

            // Waits for every launched task to finish. Each task wraps its errors in a Result, so
            // a failing sync does not cancel its siblings.
            coroutineScope {
                val tasks = mutableListOf<Deferred<*>>()

                if (isBehind(serverVersions[TABLE_CATEGORY]?.version, localVersions[TABLE_CATEGORY])) {
                    tasks += async {
                        runCatchingCancellable { categorySyncRepository.syncCategory() }
                    }
                }

                // A single sound sync covers both the sound table and its category reference
                // table, so either one being behind triggers it.
                if (isBehind(serverVersions[TABLE_SOUND]?.version, localVersions[TABLE_SOUND]) ||
                    isBehind(serverVersions[TABLE_SOUND_CATEGORY_REF]?.version, localVersions[TABLE_SOUND_CATEGORY_REF])
                ) {
                    tasks += async {
                        runCatchingCancellable {
                            soundSyncRepository.syncSound()
                            // Makes the block return Unit whatever syncSound returns.
                            Unit
                        }
                    }
                }

                if (isBehind(serverVersions[TABLE_SLEEP_BACKGROUND_SOUND]?.version, localVersions[TABLE_SLEEP_BACKGROUND_SOUND])) {
                    tasks += async {
                        runCatchingCancellable { sleepBackgroundSoundRepository.sync() }
                    }
                }

                if (isBehind(serverVersions[TABLE_COMBINATION_SOUND]?.version, localVersions[TABLE_COMBINATION_SOUND])) {
                    tasks += async {
                        runCatchingCancellable { combinationSoundRepository.sync() }
                    }
                }

                if (isBehind(serverVersions[TABLE_CONTENT_COLLECTION]?.version, localVersions[TABLE_CONTENT_COLLECTION])) {
                    tasks += async {
                        runCatchingCancellable { contentCollectionRepository.sync() }
                    }
                }

                // The results are thrown away, so a failed sync is ignored here.
                tasks.awaitAll()
            }

            // Stamped after the syncs finish, so the interval is counted from the end of the run.
            lastManifestCheckAt = System.currentTimeMillis()
        }
    }

    /**
     * Examples: server 5 with local null gives 5 > 0, so true; server 3 with local 3 gives false;
     * a table missing from the manifest is never behind.
     */
    internal fun isBehind(serverVersion: Int?, localVersion: Int?): Boolean {
        return serverVersion != null && serverVersion > (localVersion ?: 0)
    }

    /**
     * Rethrows cancellation so that coroutine cancellation is not swallowed; every other error
     * becomes a failed Result.
     */
    internal suspend fun <T> runCatchingCancellable(block: suspend () -> T): Result<T> {
        return try {
            Result.success(block())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    /**
     * Each of these builds a runner around this coordinator and invokes it right away.
     */
    internal suspend fun syncCategory() = ChangedCategorySyncRunner(this)()

    internal suspend fun syncSounds() = FallbackSoundSyncRunner(this)()

    internal suspend fun syncSleepBackgroundSound() = FallbackSleepBackgroundSyncRunner(this)()

    internal suspend fun syncCombinationSound() = FallbackCombinationSyncRunner(this)()

    internal suspend fun syncContentCollection() = FallbackContentCollectionSyncRunner(this)()

    /**
     * Runs all five syncs at once with no version checks, handling errors the same way as the
     * version-based path.
     */
    private suspend fun fallbackSyncAll() = coroutineScope {
        listOf<Deferred<*>>(
            async { runCatchingCancellable { categorySyncRepository.syncCategory() } },
            async { runCatchingCancellable { soundSyncRepository.syncSound() } },
            async { runCatchingCancellable { sleepBackgroundSoundRepository.sync() } },
            async { runCatchingCancellable { combinationSoundRepository.sync() } },
            async { runCatchingCancellable { contentCollectionRepository.sync() } },
        ).awaitAll()
    }

    /**
     * These table names are used both as keys into the manifest datasets and as keys in the DAO
     * version lookup.
     */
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
