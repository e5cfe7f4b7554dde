/*
 * Content-type lambda for the category list that returns null for every index, so all entries
 * share one content type.
 */
package com.jalvirix.rumian.feature.discover

internal class CategorySelectorItemContentType(
    private val items: List<DiscoverCategory>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list still throws here.
        items[index]
        return null
    }
}
