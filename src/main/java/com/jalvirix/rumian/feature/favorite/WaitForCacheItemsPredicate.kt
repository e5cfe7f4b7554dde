/*
 * Returns true once the cached favorites list has at least one entry, and false for an empty list.
 */
package com.jalvirix.rumian.feature.favorite

import com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity

private class WaitForCacheItemsPredicate {
    suspend operator fun invoke(entries: List<FavoriteCacheEntity>): Boolean {
            return entries.isNotEmpty()
        
    }
}
