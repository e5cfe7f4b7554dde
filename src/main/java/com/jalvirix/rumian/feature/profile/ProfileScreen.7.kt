package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.localSleepRadii
import com.jalvirix.rumian.core.ui.theme.localSleepSpacing

private val DayShadowAmbient: Color = ProfileVisualColors.shadowBase.copy(alpha = 0.04f)
private val DayShadowSpot: Color = ProfileVisualColors.shadowBase.copy(alpha = 0.015f)

@Composable
private fun MiniWeekBarChartAligned(
    modifier: Modifier = Modifier,
    values: List<Int>,
    maxValue: Int,
    baseColor: Color,
    highlightStart: Color,
    highlightEnd: Color
) {
    Canvas(modifier = modifier) {
        // Placeholder bars shown when there is no data yet.
        val chartValues = values.ifEmpty { listOf(2, 2, 2, 25, 2, 2, 2) }
        val count = chartValues.size.coerceAtLeast(1)
        val topPadding = size.height * 0.24f
        // The baseline sits 2% of the height below the canvas bottom, so bars run slightly past
        // it. With a height of 100, top is 24, the baseline is 102 and the usable height is 78.
        val bottomPadding = size.height * 1.02f
        val usableHeight = bottomPadding - topPadding
        // Each bar takes 62% of its slot and is centred in it. With a width of 70 and 7 values,
        // the slot is 10, the bar is 6.2 and it is inset 1.9.
        val slotWidth = size.width / count
        val barWidth = slotWidth * 0.62f
        // On ties, indexOf picks the first maximum, so only one bar gets the gradient.
        val maxIndex = chartValues.indexOf(chartValues.maxOrNull()).coerceAtLeast(0)

        chartValues.forEachIndexed { index, value ->
            val x = index * slotWidth + slotWidth / 2f - barWidth / 2f
            val heightRatio = (value.toFloat() / maxValue).coerceIn(0f, 1f)
            // A zero ratio still gets a 2dp bar so it stays visible.
            val barHeight = if (heightRatio == 0f) 2.dp.toPx() else usableHeight * heightRatio
            val top = bottomPadding - barHeight

            if (index == maxIndex) {
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(highlightStart, highlightEnd)
                    ),
                    topLeft = Offset(x, top),
                    size = Size(barWidth, barHeight),
                    cornerRadius = CornerRadius(3.dp.toPx(), 3.dp.toPx())
                )
            } else {
                // Every bar except the highest is drawn as a flat rounded stroke on the baseline,
                // whatever its value, so its computed height is not used.
                drawLine(
                    color = baseColor,
                    start = Offset(x, bottomPadding),
                    end = Offset(x + barWidth, bottomPadding),
                    strokeWidth = 5.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }
        }
    }
}

@Composable
internal fun FunctionalList(items: List<FunctionalItem>, palette: ProfilePalette, outlined: Boolean) {
    val spacing = localSleepSpacing.current
    val radius = localSleepRadii.current
    // The shadow comes before clip so the clip does not cut it off. The outlined style uses a
    // border drawn over the background instead of a shadow.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (outlined) Modifier else Modifier.shadow(
                    elevation = 6.dp,
                    shape = RoundedCornerShape(radius.xl),
                    ambientColor = DayShadowAmbient,
                    spotColor = DayShadowSpot
                )
            )
            .clip(RoundedCornerShape(radius.xl))
            .background(palette.cardBg)
            .then(
                if (outlined) Modifier.border(1.dp, palette.cardStroke, RoundedCornerShape(radius.xl)) else Modifier
            )
            .padding(horizontal = 0.dp, vertical = spacing.sm)
    ) {
        items.forEach { FunctionalRow(it, palette) }
    }
}
