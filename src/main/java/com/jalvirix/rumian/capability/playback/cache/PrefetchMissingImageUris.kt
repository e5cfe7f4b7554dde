/*
 * Fetches up to networkLimit uncached images concurrently. It first picks refs that have no cached
 * Uri, warms the sign cache for that batch, then resolves each ref in parallel and waits for all
 * of them.
 */
package com.jalvirix.rumian.capability.playback.cache

import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun prefetchMissingImageUris(
    networkLimit: Int,
    targets: List<ImageResourceRef>,
    manager: MediaCacheManager,
) {
    // Collect at most networkLimit refs that have no cached copy yet.
    val toFetch = buildList(targets.size.coerceAtMost(networkLimit)) {
        for (ref in targets) {
            // The cap is checked before the cache lookup, so once it is reached no further refs
            // are examined: with a limit of 2, only the first two uncached refs are kept.
            if (size >= networkLimit) break
            if (manager.getCachedImageUri(ref) == null) {
                add(ref)
            }
        }
    }
    if (toFetch.isEmpty()) return

    manager.warmImageSignCache(toFetch)

    coroutineScope {
        toFetch.map { ref ->
            async {
                // runCatching stops one failed resolve from failing the scope and cancelling its
                // siblings; the results are discarded.
                runCatching { manager.resolveImageUri(ref) }
            }
        }.awaitAll()
    }
}
