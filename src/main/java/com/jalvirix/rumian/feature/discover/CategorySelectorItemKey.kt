/*
 * Adapts a key function taking index and category into the index-only key lambda by looking the
 * category up first.
 */
package com.jalvirix.rumian.feature.discover

internal class CategorySelectorItemKey(
    private val key: (Int, DiscoverCategory) -> Any,
    private val items: List<DiscoverCategory>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
