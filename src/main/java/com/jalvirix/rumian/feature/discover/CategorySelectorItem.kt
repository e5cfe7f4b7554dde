/*
 * Renders one category selector entry for a lazy list index. It looks up the category, derives its
 * highlight progress from the current page value, and draws its name with a click that reports the
 * category id.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class CategorySelectorItem(
    private val items: List<DiscoverCategory>,
    private val palette: DiscoverPalette,
    private val onCategorySelected: (Int) -> Unit,
    private val pageFloatState: State<Float>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside the list throws IndexOutOfBoundsException.
        val category = items[index]
        // Reading the State value during composition makes this entry recompose whenever the page
        // value changes.
        val progress = tabProgress(pageFloatState.value, index)
        CategoryText(
            category.name,
            progress,
            palette,
            onClick = { onCategorySelected(category.id) }
        )
    }
}
