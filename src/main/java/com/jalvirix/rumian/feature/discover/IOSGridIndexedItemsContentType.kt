/*
 * Content-type lambda for the card grid that returns null for every index, so all cells share one
 * type.
 */
package com.jalvirix.rumian.feature.discover

internal class IOSGridIndexedItemsContentType(
    private val items: List<DiscoverCard>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list still throws here.
        items[index]
        return null
    }
}
