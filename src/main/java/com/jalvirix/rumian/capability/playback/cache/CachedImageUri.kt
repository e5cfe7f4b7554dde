/*
 * Turns an image ref into a file Uri for its cached copy. It sanitizes a key into a file name and
 * looks for that file, falling back to a search by ref; each hit is touched in the index, and null
 * means no cached copy.
 */
package com.jalvirix.rumian.capability.playback.cache

import android.net.Uri
import com.jalvirix.rumian.core.ui.image.ImageResourceRef

internal suspend fun resolveCachedImageUri(
    manager: MediaCacheManager,
    ref: ImageResourceRef,
): Uri? {
    // A null, blank or whitespace-only cacheKey counts as absent, so the key the manager builds
    // from the ref is used instead.
    val exactCacheKey = ref.cacheKey?.trim().takeUnless { it.isNullOrBlank() } ?: with(manager) { ref.buildImageCacheKey() }
    val safeCacheKey = with(manager) { exactCacheKey.safeFileName() }
    val exactFile = manager.findCachedImageFile(safeCacheKey)
    if (exactFile != null) {
        manager.touchIndexed("image", safeCacheKey, exactFile)
        return Uri.fromFile(exactFile)
    }

    // No file under the exact key; fall back to a lookup by the ref itself.
    val match = manager.findCachedImageFileByRef(ref) ?: return null
    manager.touchIndexed("image", match.cacheKey, match.file)
    return Uri.fromFile(match.file)
}
