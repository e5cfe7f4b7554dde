/*
 * Adapts a span function taking scope, index and card into the two-argument span lambda a lazy
 * grid calls. It fetches the card at that index and passes it along with the unchanged scope and
 * index.
 */
package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class IOSGridIndexedItemsSpan(
    private val span: (LazyGridItemSpanScope, Int, DiscoverCard) -> GridItemSpan,
    private val items: List<DiscoverCard>
) : (LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
