package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Maps a grid index to the span of the white-noise item at that index. */
class WhiteNoiseGridSpan(
    private val span: (LazyGridItemSpanScope, DiscoverCard) -> GridItemSpan,
    private val items: List<DiscoverCard>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Passes the grid's span scope through so span can read it. Index must lie within items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
