/*
 * Draws the pager page for an index. The Day period shows DayReportPage over the list state. Week
 * and Month show PeriodReportPage with that period's state from pagerUiState and previous/next
 * handlers that call periodViewModel. Every page gets the same top padding.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

// 分页内容: 日报页显示列表, 周/月报页显示周期报告并可切换上一/下一周期
internal class PeriodPagerContent(
    private val periods: List<SleepPeriodReportContract.Period>,
    private val uiState: SleepReportListUiState,
    private val contentTopPadding: Dp,
    private val onItemClick: (Long) -> Unit,
    private val pagerUiState: SleepPeriodReportContract.PagerUiState,
    private val periodViewModel: SleepPeriodReportViewModel,
) : @Composable (PagerScope, @Suppress("UNUSED_PARAMETER") Int) -> Unit {
    @Composable
    override fun invoke(scope: PagerScope, index: Int) {
        // periods[index] throws if the pager has more pages than periods.
        when (val period = periods[index]) {
            SleepPeriodReportContract.Period.Day ->
                DayReportPage(
                    state = uiState,
                    topPadding = contentTopPadding,
                    onItemClick = onItemClick,
                )

            // Week and Month share one branch; only the period passed to stateFor and to the view
            // model differs.
            SleepPeriodReportContract.Period.Week,
            SleepPeriodReportContract.Period.Month,
            -> {
                // Remembered per period and view model, so the same lambda instances are reused
                // across recompositions until either of them changes.
                val previousHandler = remember(periodViewModel, period) {
                    { periodViewModel.previousPeriod(period) }
                }
                val nextHandler = remember(periodViewModel, period) {
                    { periodViewModel.nextPeriod(period) }
                }
                PeriodReportPage(
                    pagerUiState.stateFor(period),
                    contentTopPadding,
                    previousHandler,
                    nextHandler,
                )
            }
        }
    }
}
