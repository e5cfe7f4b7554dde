/*
 * Draws the sleep report's header row, with a back button on the left, the title in the middle and
 * an optional share button on the right. Both side slots are the same fixed width, so the title
 * stays centred.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons

/**
 * 报告顶部,固定高度。左侧返回 32×32,中心为标题,
 * 右侧分享图标 32×32(无 onShare 时不渲染,仍占同尺寸槽位保证居中)。
 */
@Composable
fun SleepReportHeaderSection(
    title: String,
    onBack: (() -> Unit)? = null,
    onShare: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // SpaceBetween puts the three children at start, middle and end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(SleepReportDimens.HeaderHeight)
            .padding(horizontal = SleepReportDimens.PageHorizontal),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 44dp slot is wider than the 32dp tap target, and CenterStart keeps that target
        // against the padded left edge.
        Box(Modifier.size(44.dp), contentAlignment = Alignment.CenterStart) {
            // The back icon is always drawn. When onBack is null, enabled is false, and the
            // ?.invoke makes a click do nothing either way.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .sleepNoRippleClickable(enabled = onBack != null, onClick = { onBack?.invoke() }),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    resId = AppIcons.back,
                    contentDescription = "back",
                    tint = SleepReportColors.TextStrong,
                    size = 18.dp,
                )
            }
        }

        // The title box has no size of its own. Centring comes from the equal 44dp slots on both
        // sides.
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = title,
                color = SleepReportColors.TextStrong,
                fontSize = SleepReportDimens.HeaderTitle,
                fontWeight = FontWeight.Normal,
            )
        }

        // This slot mirrors the left one, using CenterEnd.
        Box(Modifier.size(44.dp), contentAlignment = Alignment.CenterEnd) {
            // With no onShare, the 44dp slot stays empty but still takes its width.
            if (onShare != null) {
                // No enabled flag is needed here, because this box exists only when onShare is
                // non-null.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .sleepNoRippleClickable(onClick = { onShare() }),
                    contentAlignment = Alignment.Center,
                ) {
                    AppIcon(
                        resId = AppIcons.share,
                        contentDescription = "share",
                        tint = SleepReportColors.TextStrong,
                        size = 18.dp,
                    )
                }
            }
        }
    }
}
