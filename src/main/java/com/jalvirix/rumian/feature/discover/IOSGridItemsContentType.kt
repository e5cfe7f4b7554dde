/*
 * Adapts a per-card content-type function to an index-based lambda by looking up the card first.
 */
package com.jalvirix.rumian.feature.discover

internal class IOSGridItemsContentType(
    private val contentType: (DiscoverCard) -> Any?,
    private val items: List<DiscoverCard>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
