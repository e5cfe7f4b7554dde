/*
 * Adapts a span function taking scope and card into the scope-and-index span lambda a lazy grid
 * calls. It looks up the card at that index and drops the index when delegating.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class IOSGridItemsSpan(
    private val span: (LazyGridItemSpanScope, DiscoverCard) -> GridItemSpan,
    private val items: List<DiscoverCard>
) : (LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
