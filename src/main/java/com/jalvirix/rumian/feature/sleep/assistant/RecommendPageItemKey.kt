/*
 * Finds a key for a list index by applying the key function to that section.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi

private class RecommendPageItemKey(
    private val key: (HomeRecommendSectionUi) -> Any,
    private val items: List<HomeRecommendSectionUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
