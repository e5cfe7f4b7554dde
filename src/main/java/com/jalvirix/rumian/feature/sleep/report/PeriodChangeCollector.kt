/*
 * Handles each emitted pager page by selecting its period and prefetching its neighbors.
 */
package com.jalvirix.rumian.feature.sleep.report

import kotlinx.coroutines.flow.FlowCollector

// 按页码选中对应周期, 并预取前后相邻的周期
internal class PeriodChangeCollector(
    private val periods: List<SleepPeriodReportContract.Period>,
    private val periodViewModel: SleepPeriodReportViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(page: Int) {
        // Pages outside periods are ignored, so nothing is selected or prefetched.
        val period = periods.getOrNull(page) ?: return
        periodViewModel.selectPeriod(period)
        // On the first page the previous neighbor is null and skipped.
        periods.getOrNull(page - 1)?.let(periodViewModel::prefetchPeriod)
        periods.getOrNull(page + 1)?.let(periodViewModel::prefetchPeriod)
    }
}
