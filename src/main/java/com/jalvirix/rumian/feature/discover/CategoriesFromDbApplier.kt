/*
 * Thin extension that passes one module's category rows read from the database to the view model,
 * with both arguments unchanged.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.core.database.entity.CategoryEntity

/**
 * 把数据库中某模块的分类列表交给 `applyCategoriesFromDb`。
 */

internal fun DiscoverViewModel.applyCategoriesResult(
    module: DiscoverModule,
    categories: List<CategoryEntity>,
) {
    applyCategoriesFromDb(module, categories)
}
