/*
 * Renders one header label: the text comes from buildMonthTitle over the reports in the captured
 * uiState, styled labelLarge in SleepReportColors.TextWeak with extra-small padding on every side.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportColors

// 日报列表顶部的月份标题
internal class DayReportItemHeader(
    private val uiState: SleepReportListUiState,
    private val spacing: SleepSpacing,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // uiState is fixed at construction, so the title shows the reports from when this object
        // was created; a changed list needs a new instance.
        Text(
            text = buildMonthTitle(uiState.reports),
            style = MaterialTheme.typography.labelLarge,
            color = SleepReportColors.TextWeak,
            modifier =
                Modifier.padding(
                    horizontal = spacing.xxs,
                    vertical = spacing.xxs,
                ),
        )
    }
}
