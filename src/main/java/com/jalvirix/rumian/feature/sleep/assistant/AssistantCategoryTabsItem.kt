/*
 * Renders one category tab label per index. The tab's progress comes from the current page
 * position and this tab's index, and a click reports the index.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class AssistantCategoryTabsItem(
    private val items: List<String>,
    private val onTabClick: (Int) -> Unit,
    private val pageFloat: State<Float>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val label = items[index]
        // Reading pageFloat.value inside this composable makes the tab recompose whenever the page
        // position state changes.
        AssistantCategoryTabText(
            label = label,
            progress = assistantTabProgress(pageFloat.value, index),
            onClick = { onTabClick(index) },
        )
    }
}
