package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract

private val CardBrush = Brush.horizontalGradient(
    listOf(SleepReportColors.listCardStart, SleepReportColors.listCardEnd),
)
private val TextStrong = SleepReportColors.textStrong
private val TextBody = SleepReportColors.textBody
private val TextWeak = SleepReportColors.textWeak
private val TextHint = SleepReportColors.textHint
private val Accent = SleepReportColors.primary
private val AccentStrong = SleepReportColors.primaryStrong
private val LightBar = SleepReportColors.stageLight
private val AwakeBar = SleepReportColors.stageAwake
private val NapBar = SleepReportColors.stageNap
private val NoiseAverageBar = SleepReportColors.primaryMuted
private val NoiseMaxBar = SleepReportColors.primary
private val ChartGrid = SleepReportColors.grid
private val ChartAxis = SleepReportColors.axis
private val ChartPlaceholder = SleepReportColors.placeholder

/**
 * Tabs for the report periods. The click handler is remembered on both periods and onSelect, so a
 * new list or callback rebuilds it rather than keeping a stale index mapping.
 */
@Composable
fun SleepReportPeriodTabs(
    periods: List<SleepPeriodReportContract.Period>,
    pagerState: PagerState,
    onSelect: (SleepPeriodReportContract.Period) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Titles are recomputed only when the period list changes. Tab index i shows periods[i].title,
    // so tab order always follows list order.
    val titles = remember(periods) { periods.map { it.title } }
    // Tab indices outside the period list are ignored.
    val onTabClick = remember(periods, onSelect) {
        { index: Int -> periods.getOrNull(index)?.let(onSelect); Unit }
    }
    ReportPagerTabs(
        titles = titles,
        pagerState = pagerState,
        onTabClick = onTabClick,
        modifier = modifier,
    )
}
