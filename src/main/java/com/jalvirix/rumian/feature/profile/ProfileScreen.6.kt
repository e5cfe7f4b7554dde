package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.core.ui.theme.localSleepRadii
import com.jalvirix.rumian.core.ui.theme.localSleepSpacing

/**
 * Very faint shadow colours; only the light theme uses them, through the shadow at 65.
 */
private val DayShadowAmbient = ProfileVisualColors.shadowBase.copy(alpha = 0.04f)
private val DayShadowSpot = ProfileVisualColors.shadowBase.copy(alpha = 0.015f)

@Composable
private fun FocusCard(
    todayFocusValue: String,
    averageScore: Int,
    hasAnalysis: Boolean,
    weekScores: List<Int>,
    onClick: () -> Unit,
    palette: ProfilePalette,
    isDarkTheme: Boolean
) {
    // Remembered so the same interaction source survives recomposition. With indication = null
    // below, pressing the card shows no visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val spacing = localSleepSpacing.current
    val radii = localSleepRadii.current

    // 顺序：五、六、日、一、二、三、四
    val weekDays = remember { listOf("五", "六", "日", "一", "二", "三", "四") }
    // 自适应最大值
    val maxScore = (weekScores.maxOrNull() ?: 1).coerceAtLeast(1)

    // Modifier order matters here. The shadow comes before clip, so it is drawn outside the
    // rounded shape instead of being cut off. The border comes after background, so it paints over
    // the fill. Padding comes last, so the click area covers the whole card, padding included.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(112.dp)
            .then(
                if (isDarkTheme) {
                    // Dark theme draws no shadow; the 1dp border at 77 outlines the card instead.
                    Modifier
                } else {
                    Modifier.shadow(
                        elevation = 6.dp,
                        shape = RoundedCornerShape(radii.xl),
                        ambientColor = DayShadowAmbient,
                        spotColor = DayShadowSpot
                    )
                }
            )
            .clip(RoundedCornerShape(radii.xl))
            .background(palette.cardBg)
            .then(
                if (isDarkTheme) {
                    Modifier.border(1.dp, palette.cardStroke, RoundedCornerShape(radii.xl))
                } else {
                    Modifier
                }
            )
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = spacing.xxl, vertical = spacing.lg)
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // 左侧
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(top = spacing.xxs),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(todayFocusValue, color = palette.title, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium))
                Spacer(Modifier.height(spacing.sm))
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Shows "--" until an analysis exists. The score is clamped for display, so
                    // 130 shows as 100 and -5 shows as 0.
                    Text(
                        text = if (hasAnalysis) averageScore.coerceIn(0, 100).toString() else "--",
                        color = palette.title,
                        style = MaterialTheme.typography.headlineLarge.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Spacer(Modifier.width(spacing.sm))
                    // The small bottom padding lifts the unit label next to the larger score text.
                    Text(
                        "分",
                        color = palette.subTitle,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                        modifier = Modifier.padding(bottom = 3.dp)
                    )
                }
            }

            Spacer(Modifier.width(spacing.md))

            // 右侧 (图表与星期一起对齐)
            Column(
                modifier = Modifier
                    .width(132.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // maxScore is never below 1, so an empty or all-zero week still yields a usable
                // scale. For example, [] and [0, 0] both give 1, and [40, 80] gives 80.
                MiniWeekBarChartAligned(
                    Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    weekScores,
                    maxScore,
                    palette.chartNormal,
                    palette.chartActiveTop,
                    palette.chartActiveBottom
                )

                Spacer(Modifier.height(spacing.xxs))

                // 对称对齐的星期文字
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each of the seven labels gets an equal 1f weight, one seventh of the 132dp
                    // column. They follow the fixed weekDays order, not the current date.
                    weekDays.forEachIndexed { index, day ->
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = day,
                                color = if (index == 5) palette.title else palette.tertiaryText, // index 5 高亮
                                fontSize = 8.sp,
                                fontWeight = if (index == 5) FontWeight.Medium else FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
