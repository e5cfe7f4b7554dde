/*
 * Finds the content type for a list index by applying the given function to the recommend section
 * at that index.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi

private class RecommendPageItemContentType(
    private val contentType: (HomeRecommendSectionUi) -> Any?,
    private val items: List<HomeRecommendSectionUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
