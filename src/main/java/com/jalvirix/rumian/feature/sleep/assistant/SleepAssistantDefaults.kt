/*
 * Supplies a fixed, ordered list of three discover categories, with ids 1 to 3, as shared
 * defaults.
 */
package com.jalvirix.rumian.feature.sleep.assistant

import com.jalvirix.rumian.feature.discover.DiscoverCategory

internal object SleepAssistantDefaults {
    val categories: List<DiscoverCategory> = listOf(
        DiscoverCategory(1, "推荐"),
        DiscoverCategory(2, "最近"),
        DiscoverCategory(3, "喜欢"),
    )
}
