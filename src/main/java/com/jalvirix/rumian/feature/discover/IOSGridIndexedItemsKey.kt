/*
 * Adapts a key function taking index and card into the index-only key lambda by looking the card
 * up first.
 */
package com.jalvirix.rumian.feature.discover

internal class IOSGridIndexedItemsKey(
    private val key: (Int, DiscoverCard) -> Any,
    private val items: List<DiscoverCard>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
