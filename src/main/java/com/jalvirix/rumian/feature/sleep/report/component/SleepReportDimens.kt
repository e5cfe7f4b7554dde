/*
 * Holds fixed spacing, corner radius, height and text-size constants in one object.
 * PeriodTabsHeight is the only value computed from others.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object SleepReportDimens {
    val PageHorizontal = 20.dp
    val PageVertical = 12.dp
    val CardInnerHorizontal = 16.dp
    val CardInnerVertical = 16.dp
    val SectionGap = 16.dp
    val CardRadius = 20.dp
    val InnerRadius = 16.dp
    val CompactRadius = 12.dp
    val PillRadius = 999.dp
    val HeaderHeight = 56.dp
    val PeriodTabsControlHeight = 44.dp
    val PeriodTabsTopPadding = 4.dp
    val PeriodTabsBottomPadding = 12.dp
    /**
     * 4.dp + 44.dp + 12.dp = 60.dp. It must stay below its three parts because of initialization
     * order.
     */
    val PeriodTabsHeight = PeriodTabsTopPadding + PeriodTabsControlHeight + PeriodTabsBottomPadding
    val HeaderTitle = 18.sp
    val SectionTitle = 16.sp
}
