/*
 * Binds one category to the selection callback as a no-argument click handler that passes that
 * category's id.
 */
package com.jalvirix.rumian.feature.discover

internal class CategorySelectorClickAction(
    private val onCategorySelected: (Int) -> Unit,
    private val category: DiscoverCategory
) : () -> Unit {
    override fun invoke() {
        onCategorySelected(category.id)
    }
}
