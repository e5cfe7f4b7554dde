/*
 * A LinkedHashMap from PeriodCacheKey to UiState whose third constructor argument turns on access
 * order, so each read also moves that entry to the most recent end.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.UiState
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportViewModel.PeriodCacheKey
import java.util.LinkedHashMap

// Access-ordered LRU cache that keeps at most 8 period states.
private class PeriodStateCache :
    LinkedHashMap<PeriodCacheKey, UiState>(
        8,
        0.75f,
        true,
    ) {
    /**
     * This runs after each insertion; adding a ninth key makes size 9 and drops the least recently
     * used entry.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<PeriodCacheKey, UiState>): Boolean =
        size > 8
}
