/*
 * Suspending step; any exception thrown by the repository sync reaches the caller uncaught.
 */
package com.jalvirix.rumian.feature.discover

/**
 * CATEGORY 同步单步：调用仓库 `syncCategory`。
 */
private suspend fun DiscoverViewModel.syncCategoryStep() {
    categorySyncRepository.syncCategory()
}
