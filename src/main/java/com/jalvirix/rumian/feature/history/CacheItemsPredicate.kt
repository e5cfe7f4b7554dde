/*
 * Reports true for a cached play-history list only when it has entries.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.core.database.entity.PlayHistoryCacheEntity

private val cacheItemsPredicate: (List<PlayHistoryCacheEntity>) -> Boolean = {
    it.isNotEmpty()
}
