/*
 * Shared image helper that lazily obtains one MediaCacheManager via the Hilt entry point, builds
 * string keys for image references, keeps up to 400 resolved models in an LRU cache and filters
 * raw URLs by scheme.
 */
package com.jalvirix.rumian.core.ui.image

import android.content.Context
import android.net.Uri
import android.util.LruCache
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import dagger.hilt.android.EntryPointAccessors

object SecureImageRuntime {
    @Volatile
    private var mediaCacheManager: MediaCacheManager? = null

    private const val MAX_MODEL_CACHE_SIZE = 400
    private val modelCache = object : LruCache<String, Any>(MAX_MODEL_CACHE_SIZE) {}

    fun manager(context: Context): MediaCacheManager {
        // Double-checked locking: the volatile field is read without the lock, then again inside
        // it, so only one lookup stores the manager.
        mediaCacheManager?.let { return it }
        synchronized(this) {
            mediaCacheManager?.let { return it }
            val appContext = context.applicationContext
            val entryPoint = EntryPointAccessors.fromApplication(
                appContext,
                SecureImageEntryPoint::class.java
            )
            val manager = entryPoint.mediaCacheManager()
            mediaCacheManager = manager
            return manager
        }
    }

    fun key(imageRef: ImageResourceRef?, legacyUrl: String?): String {
        if (imageRef != null) {
            // A missing version becomes 0 and a missing cacheKey becomes empty, so type T with id
            // 7 gives "T|7|0|", and such keys are never blank.
            return "${imageRef.resourceType}|${imageRef.resourceId}|${imageRef.version ?: 0}|${imageRef.cacheKey.orEmpty()}"
        }
        return legacyUrl?.trim().orEmpty()
    }

    fun cachedModel(key: String): Any? {
        // Blank keys are never read or written, so empty inputs never share an entry.
        if (key.isBlank()) return null
        return modelCache.get(key)
    }

    fun cacheModel(key: String, value: Any) {
        if (key.isBlank()) return
        modelCache.put(key, value)
    }

    fun directImageUri(raw: String?): Uri? {
        val value = raw?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val uri = runCatching { Uri.parse(value) }.getOrNull() ?: return null
        // Only these schemes pass, and a string with no scheme, such as a bare path, yields null.
        return when (uri.scheme?.lowercase()) {
            "http", "https", "file", "content", "android.resource" -> uri
            else -> null
        }
    }

    fun httpUri(raw: String?): Uri? {
        val uri = directImageUri(raw) ?: return null
        return when (uri.scheme?.lowercase()) {
            "http", "https" -> uri
            else -> null
        }
    }
}
