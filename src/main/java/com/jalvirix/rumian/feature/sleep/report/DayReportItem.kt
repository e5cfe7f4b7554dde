/*
 * Draws one day-report row for a lazy-list index, passing the report and a remembered click
 * handler to SleepReportListItem.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalvirix.rumian.core.database.entity.SleepReportEntity

// 日报列表的单个条目: 取出报告, 按回调与报告记住点击处理
class DayReportItem(
    private val items: List<SleepReportEntity>,
    private val onItemClick: (Long) -> Unit,
) : @Composable (@Suppress("UNUSED_PARAMETER") LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val report = items[index]
        // Keyed on both the callback and the report, so a reused row never sends a stale id.
        val onItemClick = remember(onItemClick, report) {
            SleepReportItemClick(onItemClick, report)
        }
        SleepReportListItem(report = report, onClick = onItemClick)
    }
}
