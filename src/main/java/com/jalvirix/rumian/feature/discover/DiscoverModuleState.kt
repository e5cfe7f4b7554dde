/*
 * Tracks categories, the current selection, cards per category id, and which ids are loaded,
 * loading or empty.
 */
package com.jalvirix.rumian.feature.discover

/**
 * selectedCategoryId defaults to -1 and every collection starts empty.
 */
data class DiscoverModuleState(
    val categories: List<DiscoverCategory> = emptyList(),
    val selectedCategoryId: Int = -1,
    val itemsByCategoryId: Map<Int, List<DiscoverCard>> = emptyMap(),
    val loadedCategoryIds: Set<Int> = emptySet(),
    val loadingCategoryIds: Set<Int> = emptySet(),
    val categoryEmptyTypes: Map<Int, DiscoverEmptyType> = emptyMap()
)
