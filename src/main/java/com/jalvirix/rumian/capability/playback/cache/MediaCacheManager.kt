/*
 * Keeps two on-device media caches: a Media3 SimpleCache that audio playback reads through, and a
 * folder of downloaded image files indexed by MediaCacheDao rows. An image lookup tries the
 * sanitized cache key first and then the resource type, id and version. On a miss it gets a signed
 * URL, from a short-lived memory cache or the sign API, downloads to a temp file, renames it into
 * place, writes an index row and trims the folder oldest-first. At most three image resolves run
 * at once, and a reference-counted Mutex per key keeps two callers from downloading the same file.
 */
package com.jalvirix.rumian.capability.playback.cache

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.StatFs
import android.os.SystemClock
import android.util.Log
import android.util.LruCache
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.jalvirix.rumian.core.database.dao.MediaCacheDao
import com.jalvirix.rumian.core.database.entity.MediaCacheEntity
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.ImageSignBatchReq
import com.jalvirix.rumian.core.network.dto.ImageSignItemReq
import com.jalvirix.rumian.core.network.dto.ImageSignVO
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The fields below are shared state for the whole instance; one SimpleCache must own
 * audioStreamDir, because Media3 rejects a second SimpleCache on the same folder.
 */
@Singleton
class MediaCacheManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val apiService: ApiService,
    private val mediaCacheDao: MediaCacheDao
) {
    /**
     * The expiry uses the elapsedRealtime clock, so changing the wall clock does not stretch or
     * cut a signature's lifetime.
     */
    private data class CachedImageSign(
        val value: ImageSignVO,
        val expiresAtElapsedMs: Long
    )

    private val audioStreamDir: File by lazy {
        File(context.cacheDir, "audio_stream_cache").also { it.mkdirs() }
    }
    /**
     * SupervisorJob keeps one failed maintenance job from cancelling the others in this scope.
     */
    private val maintenanceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val legacyAudioCleanupScheduled = AtomicBoolean(false)
    /**
     * Becomes true only once the factory is fully built, so prepareAudioPlayback can return
     * without switching threads.
     */
    private val audioPlaybackPrepared = AtomicBoolean(false)
    /**
     * Creating this opens the folder and its index database, so the first access should happen on
     * an IO thread; entries beyond 512 MiB are evicted least recently used first.
     */
    private val audioCache: SimpleCache by lazy {
        SimpleCache(
            audioStreamDir,
            LeastRecentlyUsedCacheEvictor(DEFAULT_AUDIO_CACHE_BYTES),
            StandaloneDatabaseProvider(context)
        )
    }

    /**
     * Building the factory forces audioCache and starts the legacy cleanup.
     * FLAG_IGNORE_CACHE_ON_ERROR makes reads bypass the cache after a cache error instead of
     * failing playback.
     */
    val audioDataSourceFactory: DataSource.Factory by lazy {
        scheduleLegacyAudioCleanup()
        CacheDataSource.Factory()
            .setCache(audioCache)
            .setUpstreamDataSourceFactory(
                DefaultDataSource.Factory(
                    context,
                    DefaultHttpDataSource.Factory()
                        .setConnectTimeoutMs(15_000)
                        .setReadTimeoutMs(30_000)
                        .setAllowCrossProtocolRedirects(true)
                )
            )
            .setCacheKeyFactory { spec ->
                spec.key?.trim()?.takeIf { it.isNotBlank() } ?: spec.uri.stableAudioCacheKey()
            }
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .also { audioPlaybackPrepared.set(true) }
    }

    private val imageDir: File by lazy {
        File(context.cacheDir, "image_resource_cache").also { it.mkdirs() }
    }
    /**
     * Maps "image_<safeKey>" to a Mutex; an entry lives only while fileLockUsers counts a holder
     * or waiter for it.
     */
    private val fileLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * A plain HashMap, so every read and write happens inside synchronized(fileLocks).
     */
    private val fileLockUsers = HashMap<String, Int>()
    /**
     * Keyed by imageRefIdentity and capped at 300 entries; expired entries are removed only when
     * read.
     */
    private val signMemoryCache = LruCache<String, CachedImageSign>(MAX_SIGN_CACHE_ENTRIES)
    /**
     * Records the elapsedRealtime of the last index write per "mediaType|cacheKey" so repeated
     * hits skip the database.
     */
    private val recentIndexTouches = LruCache<String, Long>(MAX_RECENT_TOUCH_ENTRIES)
    private val imageDownloadSemaphore = Semaphore(3)

    /**
     * Builds the audio factory off the main thread before playback needs it; later calls return at
     * once.
     */
    suspend fun prepareAudioPlayback() {
        if (audioPlaybackPrepared.get()) return
        withContext(Dispatchers.IO) {
            audioDataSourceFactory
        }
    }

    /**
     * Looks up only the URI-derived key, not an explicit DataSpec key. An unknown length reads as
     * not positive, so a resource whose total length was never recorded reports false even if
     * bytes are stored.
     */
    suspend fun isAudioFullyCached(source: Uri): Boolean = withContext(Dispatchers.IO) {
        if (!source.isRemoteHttp()) return@withContext false
        val key = source.stableAudioCacheKey()
        val metadata = audioCache.getContentMetadata(key)
        val length = ContentMetadata.getContentLength(metadata)
        length > 0L && audioCache.isCached(key, 0, length)
    }
    /**
     * Tries the sanitized key first (index row, then known extensions), then falls back to the
     * newest index row for the same resource. A hit refreshes its last-used time, at most once
     * every five minutes per key.
     */
    suspend fun getCachedImageUri(ref: ImageResourceRef): Uri? = withContext(Dispatchers.IO) {
        val cacheKey = ref.cacheKey?.trim()?.takeIf { it.isNotBlank() } ?: ref.buildImageCacheKey()
        val safeKey = cacheKey.safeFileName()
        findCachedImageFile(safeKey)?.let { file ->
            touchIndexed("image", safeKey, file)
            return@withContext Uri.fromFile(file)
        }
        findCachedImageFileByRef(ref)?.let { indexed ->
            touchIndexed("image", indexed.cacheKey, indexed.file)
            Uri.fromFile(indexed.file)
        }
    }
    /**
     * Checks the cache three times: before taking a permit, after getting one, and again inside
     * the per-key lock. Callers that waited for another caller's download then return its file
     * without fetching again.
     */
    suspend fun resolveImageUri(ref: ImageResourceRef): Uri? = runCatching {
        withContext(Dispatchers.IO) {
            getCachedImageUri(ref)?.let { return@withContext it }
            imageDownloadSemaphore.withPermit {
                val cacheKey = ref.cacheKey?.trim()?.takeIf { it.isNotBlank() } ?: ref.buildImageCacheKey()
                val safeKey = cacheKey.safeFileName()
                getCachedImageUri(ref)?.let { return@withPermit it }
                // The lock is keyed by the client-side safeKey, not by finalSafeKey, so callers
                // that share a ref share a lock even when the server renames the key.
                val lock = acquireFileLock("image_$safeKey")
                try {
                    lock.withLock {
                        getCachedImageUri(ref)?.let { return@withLock it }
                        // Without a usable signature the caller gets the legacy raw URL, which may
                        // be null when that value is not an http(s) URL.
                        val signed = signImage(ref) ?: return@withLock ref.rawImageUri()
                        if (signed.available == false) return@withLock ref.rawImageUri()
                        val downloadUrl = signed.downloadUrl?.trim()?.takeIf { it.isNotBlank() } ?: return@withLock ref.rawImageUri()
                        // The server forbids caching, so the signed URL is returned for direct
                        // loading and nothing is written to disk.
                        if (signed.canCache == false) return@withLock Uri.parse(downloadUrl)
                        val finalCacheKey = signed.cacheKey?.trim()?.takeIf { it.isNotBlank() } ?: cacheKey
                        val finalSafeKey = finalCacheKey.safeFileName()
                        // The server extension is kept only with a leading dot and at most 8
                        // characters: ".webp" passes, while "png" falls back to the extension in
                        // the URL path, or ".img".
                        val ext = signed.ext?.takeIf { it.startsWith(".") && it.length <= 8 } ?: downloadUrl.detectExt(".img")
                        val output = File(imageDir, "$finalSafeKey$ext")
                        downloadToFile(downloadUrl, output)
                        // The index row uses the server's cache key when it sends one, so it can
                        // differ from safeKey. Later lookups still find the file through
                        // findCachedImageFileByRef by resource type, id and version.
                        upsertCacheIndex("image", finalSafeKey, output, ref.resourceType, ref.resourceId, null, ref.version)
                        // Trimming runs after each new file, while the lock is still held, against
                        // 5% of free space bounded to 16–300 MiB.
                        trimCache("image", imageDir, dynamicImageCacheLimitBytes())
                        Uri.fromFile(output)
                    }
                } finally {
                    // Remove the mutex only when no other caller still uses it, so waiting
                    // and new callers for the same key share one lock.
                    releaseFileLock("image_$safeKey")
                }
            }
        }
    }.onFailure { error ->
        Log.w("MediaCacheManager", "resolveImageUri failed: $ref", error)
    }.getOrElse { error ->
        if (error is CancellationException) throw error
        // Every failure except cancellation ends here after being logged, including a non-200 sign
        // response and download IOExceptions, so callers get the raw URL or null instead of an
        // exception.
        ref.rawImageUri()
    }

    /**
     * The network policy sets how many downloads may start: 2 on metered, 8 on unmetered, 0
     * offline. With maxCount 12 on a metered link, up to 12 distinct refs are checked and only the
     * first 2 missing ones are signed and downloaded.
     */
    suspend fun prefetchImageRefs(refs: Collection<ImageResourceRef>, maxCount: Int = 12) {
        val limit = imagePrefetchLimit(maxCount)
        if (limit <= 0) return
        val targets = refs
            .asSequence()
            .filterNotNull()
            .distinctBy { ref -> ref.imageRefIdentity() }
            .take(maxCount.coerceAtLeast(0))
            .toList()
        if (targets.isEmpty()) return
        withContext(Dispatchers.IO) {
            val missing = targets
                .filter { ref -> getCachedImageUri(ref) == null }
                .take(limit)
            if (missing.isEmpty()) return@withContext
            // One batch request fills the sign cache, so each later resolveImageUri finds its
            // signature in memory instead of sending a one-item request.
            warmImageSignCache(missing)
            missing.forEach { ref -> resolveImageUri(ref) }
        }
    }

    /**
     * The image size comes from the folder on disk; the index sum is used only when the folder
     * measures zero bytes.
     */
    suspend fun getCacheSummary(): MediaCacheSummary = withContext(Dispatchers.IO) {
        val audioBytes = audioCache.cacheSpace
        val imageBytes = measuredCacheBytes("image", imageDir)
        val totalBytes = audioBytes + imageBytes
        MediaCacheSummary(
            totalBytes = totalBytes,
            audioBytes = audioBytes,
            imageBytes = imageBytes,
            audioLimitBytes = DEFAULT_AUDIO_CACHE_BYTES,
            imageLimitBytes = dynamicImageCacheLimitBytes()
        )
    }

    /**
     * audioFiles counts folder entries listed before removal, which can include the cache's own
     * index files. The reported byte counts come from cacheSpace and a disk walk, measured before
     * and after.
     */
    suspend fun clearAllMediaCache(): MediaCacheClearResult = withContext(Dispatchers.IO) {
        val audioBefore = audioCache.cacheSpace
        val imageBefore = measuredCacheBytes("image", imageDir)
        val beforeBytes = audioBefore + imageBefore
        val audioFiles = audioStreamDir.listFiles()?.size ?: 0
        // Copying the keys first avoids changing the key set while iterating it.
        audioCache.keys.toList().forEach { key ->
            audioCache.removeResource(key)
        }
        val imageFiles = deleteFilesIn(imageDir)
        val legacyFiles = deleteFilesIn(File(context.filesDir, LEGACY_AUDIO_CACHE_DIR))
        mediaCacheDao.clearAll()
        val afterBytes = audioCache.cacheSpace + measuredCacheBytes("image", imageDir)
        MediaCacheClearResult(
            beforeBytes = beforeBytes,
            afterBytes = afterBytes,
            deletedBytes = (beforeBytes - afterBytes).coerceAtLeast(0L),
            deletedFileCount = audioFiles + legacyFiles + imageFiles
        )
    }

    /**
     * Uses Coil's own caches, not the image folder above, and checks no network policy. The cache
     * key ignores the query and fragment, so re-signed URLs for the same path reuse Coil's
     * entries.
     */
    fun prefetchImages(urls: Collection<String>, maxCount: Int = 8) {
        val targets = urls
            .asSequence()
            .map { it.trim() }
            .filter { it.startsWith("http://") || it.startsWith("https://") }
            .distinct()
            .take(maxCount)
            .toList()
        if (targets.isEmpty()) return
        val loader = Coil.imageLoader(context)
        targets.forEach { url ->
            val cacheKey = url.stableImageCacheKey()
            loader.enqueue(
                ImageRequest.Builder(context)
                    .data(url)
                    .memoryCacheKey(cacheKey)
                    .diskCacheKey(cacheKey)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .networkCachePolicy(CachePolicy.ENABLED)
                    .build()
            )
        }
    }

    /**
     * A non-200 response throws, and resolveImageUri turns that into its raw-URL fallback. Results
     * marked unavailable are not cached, so the next call asks the server again.
     */
    private suspend fun signImage(ref: ImageResourceRef): ImageSignVO? {
        val identity = ref.imageRefIdentity()
        getCachedSign(identity)?.let { return it }
        val response = apiService.signImageBatch(
            ImageSignBatchReq(
                listOf(
                    ImageSignItemReq(
                        resourceType = ref.resourceType,
                        resourceId = ref.resourceId,
                        version = ref.version
                    )
                )
            )
        )
        if (response.code != 200) {
            throw IllegalStateException(response.msg.ifBlank { "图片签名失败" })
        }
        return response.data.orEmpty().firstOrNull()?.also {
            if (it.available != false) putCachedSign(identity, it)
        }
    }

    /**
     * Best effort: a failed request or non-200 code leaves the cache unchanged, and only
     * cancellation propagates. Response items carry no client cache key, so they are matched on
     * type|id|version and stored under the full identity; two refs that differ only in cacheKey
     * get the same signature.
     */
    internal suspend fun warmImageSignCache(refs: List<ImageResourceRef>) {
        val missing = refs.filter { ref -> getCachedSign(ref.imageRefIdentity()) == null }
        if (missing.isEmpty()) return
        val response = runCatching { apiService.signImageBatch(
            ImageSignBatchReq(
                missing.map { ref ->
                    ImageSignItemReq(
                        resourceType = ref.resourceType,
                        resourceId = ref.resourceId,
                        version = ref.version
                    )
                }
            )
        ) }.getOrElse { error ->
            if (error is CancellationException) throw error
            return
        }
        if (response.code != 200) return
        val signsByIdentity = response.data.orEmpty()
            .asSequence()
            .filter { it.available != false && it.resourceType != null && it.resourceId != null }
            .associateBy { imageSignIdentity(it.resourceType.orEmpty(), it.resourceId ?: 0L, it.version) }
        missing.forEach { ref ->
            val signed = signsByIdentity[imageSignIdentity(ref.resourceType, ref.resourceId, ref.version)]
                ?: return@forEach
            putCachedSign(ref.imageRefIdentity(), signed)
        }
    }

    private fun getCachedSign(key: String): ImageSignVO? {
        val cached = signMemoryCache.get(key) ?: return null
        if (cached.expiresAtElapsedMs <= SystemClock.elapsedRealtime()) {
            signMemoryCache.remove(key)
            return null
        }
        return cached.value
    }

    /**
     * expiresIn 300 gives 300000 − 30000 = 270000 ms. Null uses the 300 s default, while 20 gives
     * −10000 and is raised to the 5000 ms floor.
     */
    private fun putCachedSign(key: String, value: ImageSignVO) {
        val ttlMs = (value.expiresIn ?: DEFAULT_SIGN_CACHE_TTL_SECONDS)
            .coerceAtLeast(1L) * 1000L
        val safeTtlMs = (ttlMs - SIGN_CACHE_EXPIRY_GUARD_MS).coerceAtLeast(MIN_SIGN_CACHE_TTL_MS)
        signMemoryCache.put(key, CachedImageSign(value, SystemClock.elapsedRealtime() + safeTtlMs))
    }

    /**
     * A null version is written as 0, so null and 0 refer to the same entry.
     */
    internal fun ImageResourceRef.imageRefIdentity(): String =
        "$resourceType|$resourceId|${version ?: 0}|${cacheKey.orEmpty()}"

    private fun imageSignIdentity(resourceType: String, resourceId: Long, version: Int?): String =
        "$resourceType|$resourceId|${version ?: 0}"

    /**
     * Only absolute http(s) values pass; anything else, including blank, yields null.
     */
    private fun ImageResourceRef.rawImageUri(): Uri? {
        val value = rawForLegacy?.trim().orEmpty()
        if (!value.startsWith("http://") && !value.startsWith("https://")) return null
        return Uri.parse(value)
    }

    /**
     * Type breathing_cover, id 42, null version gives "breathing_image_42_v0"; an unknown type
     * "banner" with id 7 and version 3 gives "image_banner_7_v3".
     */
    internal fun ImageResourceRef.buildImageCacheKey(): String {
        val v = version ?: 0
        return when (resourceType) {
            "breathing_cover" -> "breathing_image_${resourceId}_v$v"
            "combination_cover" -> "combination_image_${resourceId}_v$v"
            "content_cover" -> "content_image_${resourceId}_v$v"
            "mentor_avatar" -> "mentor_avatar_${resourceId}_v$v"
            else -> "image_${resourceType}_${resourceId}_v$v"
        }
    }

    internal suspend fun findCachedImageFile(safeKey: String): File? =
        findCachedFileByKey(
            mediaType = "image",
            dir = imageDir,
            safeKey = safeKey,
            knownExtensions = IMAGE_EXTENSIONS
        )

    /**
     * An index row whose file is missing, empty or still a temp file is deleted before the disk
     * probe. The probe takes the first usable "<safeKey><ext>" in list order and indexes it
     * without resource fields.
     */
    private suspend fun findCachedFileByKey(
        mediaType: String,
        dir: File,
        safeKey: String,
        knownExtensions: List<String>
    ): File? {
        mediaCacheDao.get(mediaType, safeKey)?.let { entity ->
            val file = File(dir, entity.fileName)
            if (file.isUsableCacheFile()) return file
            mediaCacheDao.delete(mediaType, safeKey)
        }
        return knownExtensions.asSequence()
            .map { ext -> File(dir, safeKey + ext) }
            .firstOrNull { it.isUsableCacheFile() }
            ?.also { upsertCacheIndex(mediaType, safeKey, it, null, null, null) }
    }

    internal data class IndexedCacheFile(
        val cacheKey: String,
        val file: File
    )

    /**
     * Ids of zero or less are never looked up; a row whose file is unusable is removed, so the
     * next call reports a miss.
     */
    internal suspend fun findCachedImageFileByRef(ref: ImageResourceRef): IndexedCacheFile? {
        val resourceType = ref.resourceType
        val resourceId = ref.resourceId
        if (resourceId <= 0L) return null
        val entity = mediaCacheDao.getLatestByResource("image", resourceType, resourceId, ref.version) ?: return null
        val file = File(imageDir, entity.fileName)
        if (file.isUsableCacheFile()) return IndexedCacheFile(entity.cacheKey, file)
        mediaCacheDao.delete("image", entity.cacheKey)
        return null
    }

    /**
     * The count goes up before the Mutex is returned, so a release by another caller cannot drop
     * the Mutex this caller is about to wait on.
     */
    private fun acquireFileLock(key: String): Mutex = synchronized(fileLocks) {
        fileLockUsers[key] = (fileLockUsers[key] ?: 0) + 1
        fileLocks.getOrPut(key) { Mutex() }
    }

    /**
     * A missing count is treated as one user, so the entry is removed instead of going negative.
     */
    private fun releaseFileLock(key: String) {
        synchronized(fileLocks) {
            val users = (fileLockUsers[key] ?: 1) - 1
            if (users > 0) {
                fileLockUsers[key] = users
            } else {
                fileLockUsers.remove(key)
                fileLocks.remove(key)
            }
        }
    }

    /**
     * Empty files and leftover ".tmp" files from interrupted downloads never count as cache hits.
     */
    private fun File.isUsableCacheFile(): Boolean =
        isFile && length() > 0L && !name.endsWith(".tmp")

    /**
     * A blocking OkHttp call, so callers run it on an IO thread. Bytes go to "<name>.tmp" first,
     * so a partial download never looks usable; a temp file left by a failed attempt is deleted at
     * the start of the next one.
     */
    private fun downloadToFile(url: String, output: File) {
        output.parentFile?.mkdirs()
        val temp = File(output.parentFile, "${output.name}.tmp")
        if (temp.exists()) temp.delete()
        val request = Request.Builder().url(url).get().build()
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("download failed: ${response.code}")
            val body = response.body ?: throw IOException("empty body")
            temp.outputStream().use { out -> body.byteStream().use { input -> input.copyTo(out) } }
        }
        if (temp.length() <= 0L) {
            temp.delete()
            throw IOException("empty file")
        }
        if (output.exists()) output.delete()
        // When rename fails, the file is copied over the target and then the temp file is deleted.
        if (!temp.renameTo(output)) {
            temp.copyTo(output, overwrite = true)
            temp.delete()
        }
    }

    /**
     * The file's modified time and both row timestamps are set to the same wall-clock moment; the
     * size comes from the file at write time.
     */
    private suspend fun upsertCacheIndex(
        mediaType: String,
        cacheKey: String,
        file: File,
        resourceType: String? = null,
        resourceId: Long? = null,
        playType: String? = null,
        version: Int? = null
    ) {
        val now = System.currentTimeMillis()
        file.setLastModified(now)
        mediaCacheDao.upsert(
            MediaCacheEntity(
                mediaType = mediaType,
                cacheKey = cacheKey,
                fileName = file.name,
                sizeBytes = file.length().coerceAtLeast(0L),
                createdAtMs = now,
                lastUsedAtMs = now,
                resourceType = resourceType,
                resourceId = resourceId,
                playType = playType,
                version = version
            )
        )
    }

    /**
     * With a five-minute interval, a hit at elapsed 1000 ms followed by one at 200000 ms writes
     * nothing. The throttle uses elapsed time, while the stored time is wall-clock.
     */
    internal suspend fun touchIndexed(mediaType: String, cacheKey: String, file: File) {
        val now = SystemClock.elapsedRealtime()
        val indexId = "$mediaType|$cacheKey"
        val last = recentIndexTouches.get(indexId)
        if (last != null && now - last < CACHE_TOUCH_INTERVAL_MS) return
        recentIndexTouches.put(indexId, now)
        val time = System.currentTimeMillis()
        file.setLastModified(time)
        mediaCacheDao.touch(mediaType, cacheKey, time, file.length().coerceAtLeast(0L))
    }

    /**
     * The total comes from the index sum, not the disk. A row is dropped only when its file is
     * already gone or was deleted; at most 32 rounds of 64 oldest rows bound the loop even if some
     * files cannot be deleted.
     */
    private suspend fun trimCache(mediaType: String, dir: File, maxBytes: Long) {
        var total = mediaCacheDao.totalSize(mediaType) ?: 0L
        if (total <= maxBytes) return
        var iterations = 0
        while (total > maxBytes && iterations < 32) {
            iterations += 1
            val oldest = mediaCacheDao.oldest(mediaType, 64)
            if (oldest.isEmpty()) break
            for (entity in oldest) {
                if (total <= maxBytes) break
                val file = File(dir, entity.fileName)
                // Rows with a non-positive size fall back to the file's current length, so the
                // running total still drops.
                val size = entity.sizeBytes.takeIf { it > 0L } ?: file.length().coerceAtLeast(0L)
                if (!file.exists() || file.delete()) {
                    mediaCacheDao.delete(mediaType, entity.cacheKey)
                    total = (total - size).coerceAtLeast(0L)
                }
            }
        }
    }

    /**
     * 2 GiB free gives about 102 MiB; 100 MiB free gives 5 MiB, raised to 16 MiB; 10 GiB gives 512
     * MiB, lowered to 300 MiB. If free space cannot be read, the limit is 128 MiB.
     */
    private fun dynamicImageCacheLimitBytes(): Long {
        val available = availableBytes(imageDir)
        if (available <= 0L) return DEFAULT_IMAGE_CACHE_BYTES
        return (available * 0.05)
            .toLong()
            .coerceAtLeast(MIN_IMAGE_CACHE_BYTES)
            .coerceAtMost(MAX_IMAGE_CACHE_BYTES)
    }

    /**
     * Without a ConnectivityManager the cap is 4. No active network, or one that is not validated
     * for internet, gives 0.
     */
    private fun imagePrefetchLimit(requested: Int): Int {
        if (requested <= 0) return 0
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
            ?: return requested.coerceAtMost(DEFAULT_PREFETCH_LIMIT)
        val network = connectivity.activeNetwork ?: return 0
        val capabilities = connectivity.getNetworkCapabilities(network) ?: return 0
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
            !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        ) {
            return 0
        }
        val policyLimit = if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
            UNMETERED_PREFETCH_LIMIT
        } else {
            METERED_PREFETCH_LIMIT
        }
        return requested.coerceAtMost(policyLimit)
    }

    /**
     * Any StatFs failure gives 0, which dynamicImageCacheLimitBytes turns into its default.
     */
    private fun availableBytes(dir: File): Long = runCatching {
        if (!dir.exists()) dir.mkdirs()
        StatFs(dir.absolutePath).availableBytes
    }.getOrDefault(0L)

    private suspend fun measuredCacheBytes(mediaType: String, dir: File): Long {
        val measured = sumDirectoryBytes(dir)
        if (measured > 0L) return measured
        return (mediaCacheDao.totalSize(mediaType) ?: 0L).coerceAtLeast(0L)
    }

    /**
     * Temp files are skipped, so a download in progress is not counted.
     */
    private fun sumDirectoryBytes(dir: File): Long {
        if (!dir.exists()) return 0L
        return dir.walkTopDown()
            .filter { it.isFile && !it.name.endsWith(".tmp") }
            .sumOf { it.length().coerceAtLeast(0L) }
    }

    /**
     * Walking bottom-up removes files before their parent folders. Only files are counted, and the
     * root folder is recreated for later writes.
     */
    private fun deleteFilesIn(dir: File): Int {
        if (!dir.exists()) return 0
        var deleted = 0
        dir.walkBottomUp().forEach { file ->
            if (file == dir) return@forEach
            if (file.isFile && file.delete()) {
                deleted++
            } else if (file.isDirectory) {
                file.delete()
            }
        }
        dir.mkdirs()
        return deleted
    }

    private fun String.detectExt(defaultExt: String): String {
        val path = Uri.parse(this).lastPathSegment.orEmpty()
        val dot = path.lastIndexOf('.')
        if (dot <= 0 || dot >= path.length - 1) return defaultExt
        return path.substring(dot).lowercase(Locale.US).takeIf { it.length in 2..8 } ?: defaultExt
    }

    /**
     * compareAndSet makes sure only one launch happens per instance; failures are only logged.
     */
    private fun scheduleLegacyAudioCleanup() {
        if (!legacyAudioCleanupScheduled.compareAndSet(false, true)) return
        maintenanceScope.launch {
            runCatching {
                File(context.filesDir, LEGACY_AUDIO_CACHE_DIR).deleteRecursively()
            }.onFailure { error ->
                Log.w(TAG, "legacy audio cache cleanup failed", error)
            }
        }
    }

    private fun Uri.stableAudioCacheKey(): String =
        "audio_${buildUpon().clearQuery().fragment(null).build().toString().sha256()}"

    private fun String.stableImageCacheKey(): String =
        "img_${Uri.parse(this).buildUpon().clearQuery().fragment(null).build().toString().sha256()}"

    /**
     * Every character outside A–Z, a–z, 0–9, dot, underscore and hyphen becomes "_" ("a/b c"
     * becomes "a_b_c"), then the name is cut to 160 characters. Only empty input reaches the hash.
     */
    internal fun String.safeFileName(): String =
        replace(UNSAFE_FILE_NAME_CHARS, "_").take(MAX_SAFE_FILE_NAME_LENGTH).ifBlank { sha256() }

    /**
     * Each byte is masked to 0–255 and written high nibble first, so −1 becomes "ff" and the
     * 32-byte digest becomes 64 lowercase hex characters.
     */
    private fun String.sha256(): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(toByteArray())
        val chars = CharArray(bytes.size * 2)
        var index = 0
        bytes.forEach { byte ->
            val value = byte.toInt() and 0xff
            chars[index++] = HEX_CHARS[value ushr 4]
            chars[index++] = HEX_CHARS[value and 0x0f]
        }
        return String(chars)
    }

    /**
     * The scheme match ignores case, so "HTTPS" also counts as remote.
     */
    private fun Uri.isRemoteHttp(): Boolean = when (scheme?.lowercase(Locale.US)) {
        "http", "https" -> true
        else -> false
    }

    /**
     * Byte limits are binary multiples: 512, 128, 16 and 300 MiB. Time values are in milliseconds
     * unless the name says seconds.
     */
    private companion object {
        const val TAG = "MediaCacheManager"
        private const val LEGACY_AUDIO_CACHE_DIR = "offline_audio_cache"
        const val DEFAULT_AUDIO_CACHE_BYTES = 512L * 1024L * 1024L
        const val DEFAULT_IMAGE_CACHE_BYTES = 128L * 1024L * 1024L
        const val MIN_IMAGE_CACHE_BYTES = 16L * 1024L * 1024L
        const val MAX_IMAGE_CACHE_BYTES = 300L * 1024L * 1024L
        const val MEDIA_TYPE_IMAGE = "image"
        const val MAX_SAFE_FILE_NAME_LENGTH = 160
        const val MAX_SIGN_CACHE_ENTRIES = 300
        const val MAX_RECENT_TOUCH_ENTRIES = 600
        const val DEFAULT_PREFETCH_LIMIT = 4
        const val METERED_PREFETCH_LIMIT = 2
        const val UNMETERED_PREFETCH_LIMIT = 8
        const val DEFAULT_SIGN_CACHE_TTL_SECONDS = 5 * 60L
        const val SIGN_CACHE_EXPIRY_GUARD_MS = 30_000L
        const val MIN_SIGN_CACHE_TTL_MS = 5_000L
        const val CACHE_TOUCH_INTERVAL_MS = 5 * 60L * 1000L
        val IMAGE_EXTENSIONS = listOf(".jpg", ".jpeg", ".png", ".webp", ".gif", ".img")
        val UNSAFE_FILE_NAME_CHARS = Regex("[^A-Za-z0-9._-]")
        val HEX_CHARS = "0123456789abcdef".toCharArray()
    }
}
