package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush

// A track with a sliding selected pill and one tab per title.
@Composable
private fun ReportPagerTabs(
    titles: List<String>,
    state: PagerState,
    onTabClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Empty titles must stop here: lastIndex would be -1, so coerceIn(0f, -1f) would throw, and
    // the pill width would divide by zero.
    if (titles.isEmpty()) return
    // The page plus the swipe fraction is clamped to the first and last tab, so the pill never
    // leaves the track. It is keyed on titles.size so the bound follows the list.
    val pageFloat by remember(titles.size, state) {
        derivedStateOf {
            (state.currentPage + state.currentPageOffsetFraction)
                .coerceIn(0f, titles.lastIndex.toFloat())
        }
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = ReportTabsSpecs.horizontalPadding,
                top = SleepReportDimens.periodTabsTopPadding,
                end = ReportTabsSpecs.horizontalPadding,
                bottom = SleepReportDimens.periodTabsBottomPadding,
            ),
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(SleepReportDimens.periodTabsControlHeight)
                .clip(RoundedCornerShape(ReportTabsSpecs.controlCorner))
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(
                            SleepReportColors.periodTabsTrackStart,
                            SleepReportColors.periodTabsTrackEnd,
                        ),
                    ),
                ),
        ) {
            // Each tab and the pill share the track width left after inset on both sides. With
            // maxWidth 300dp, innerPadding 4dp and 4 titles, each is 73dp wide, and pageFloat 1.5
            // puts the pill at 4 + 109.5 = 113.5dp.
            val innerWidth = maxWidth - ReportTabsSpecs.innerPadding * 2f
            val indicatorWidth = innerWidth / titles.size
            val indicatorOffset = ReportTabsSpecs.innerPadding + indicatorWidth * pageFloat
            val indicatorModifier = Modifier
                .offset(x = indicatorOffset, y = ReportTabsSpecs.innerPadding)
                .width(indicatorWidth)
                .height(SleepReportDimens.periodTabsControlHeight - ReportTabsSpecs.innerPadding * 2f)
                .background(
                    color = SleepReportColors.periodTabsSelected,
                    shape = RoundedCornerShape(ReportTabsSpecs.pillCorner),
                )
            // The pill is placed before the Row so the tab texts draw on top of it.
            Box(modifier = indicatorModifier)
            // The same inset as the pill keeps each weighted tab aligned with the pill's slots.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(ReportTabsSpecs.innerPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                titles.forEachIndexed { index, title ->
                    val progress = reportTabProgress(pageFloat, index)
                    ReportPeriodTabText(
                        text = title,
                        progress = progress,
                        onClick = { onTabClick(index) },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize(),
                    )
                }
            }
        }
    }
}
