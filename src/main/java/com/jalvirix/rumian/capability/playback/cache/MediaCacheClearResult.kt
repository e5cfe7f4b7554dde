/*
 * Sizes in bytes before and after a cache clear, plus what was removed.
 */
package com.jalvirix.rumian.capability.playback.cache

data class MediaCacheClearResult(
    val beforeBytes: Long,
    val afterBytes: Long,
    val deletedBytes: Long,
    val deletedFileCount: Int,
)
