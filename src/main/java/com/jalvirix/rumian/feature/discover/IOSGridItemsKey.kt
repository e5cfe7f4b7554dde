/*
 * Adapts a per-card key function to an index-based key lambda by looking up the card first.
 */
package com.jalvirix.rumian.feature.discover

internal class IOSGridItemsKey(
    private val key: (DiscoverCard) -> Any,
    private val items: List<DiscoverCard>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
