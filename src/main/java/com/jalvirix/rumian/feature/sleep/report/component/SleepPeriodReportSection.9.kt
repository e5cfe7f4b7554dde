package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract
import java.util.Calendar

private val Accent = SleepReportColors.primary
private val ChartGrid = SleepReportColors.grid
private val ChartPlaceholder = SleepReportColors.placeholder

// Regularity chart: draws each day's sleep window on a 20:00 to 12:00 (next day) scale.
@Composable
private fun SleepRegularityCanvas(days: List<SleepPeriodReportContract.DayPointUi>) {
    Canvas(modifier = Modifier.fillMaxWidth().height(166.dp)) {
        // An empty list returns early, so the slot width never divides by zero.
        if (days.isEmpty()) return@Canvas
        val slotWidth = size.width / days.size
        val barWidth = slotWidth * if (days.size <= 7) 0.18f else 0.26f
        // Five lines split the 960 minutes into four 4-hour bands.
        for (i in 0 until 5) {
            val y = size.height * i / 4f
            drawLine(ChartGrid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
        }
        days.forEachIndexed { index, day ->
            val x = index * slotWidth + slotWidth / 2f
            if (day.hasData && day.sleepStartMillis > 0L && day.sleepEndMillis > day.sleepStartMillis) {
                val startMinute = day.sleepStartMillis.toSleepRegularityMinute()
                val rawEnd = day.sleepEndMillis.toSleepRegularityMinute()
                // If the end is still earlier than the start, it belongs to the next day. For
                // example, 11:00 (2100) to 13:00 (780) becomes 2100 to 2220.
                val endMinute = if (rawEnd < startMinute) rawEnd + 1_440 else rawEnd
                val start = startMinute.coerceIn(1_200, 2_160)
                val end = endMinute.coerceIn(1_200, 2_160)
                // A window lying wholly outside 20:00–12:00 clamps to zero height and gets the
                // no-data tick.
                if (end <= start) {
                    val tick = size.height * 0.05f
                    drawLine(ChartPlaceholder, Offset(x, size.height), Offset(x, size.height - tick), strokeWidth = barWidth, cap = StrokeCap.Round)
                } else {
                    // 20:00 (minute 1200) sits at the bottom, 12:00 next day (minute 2160) at the top.
                    val y1 = size.height - ((start - 1_200) / 960f) * size.height
                    val y2 = size.height - ((end - 1_200) / 960f) * size.height
                    drawLine(Accent.copy(alpha = 0.72f), Offset(x, y1), Offset(x, y2), strokeWidth = barWidth, cap = StrokeCap.Round)
                }
            } else {
                val tick = size.height * 0.05f
                drawLine(ChartPlaceholder, Offset(x, size.height), Offset(x, size.height - tick), strokeWidth = barWidth, cap = StrokeCap.Round)
            }
        }
    }
}

private fun Long.toSleepRegularityMinute(): Int = Calendar.getInstance().run {
    timeInMillis = this@toSleepRegularityMinute
    val minute = get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE)
    // Minutes before noon get a day added so the morning after sorts after the evening on one
    // axis: 07:30 gives 450 + 1440 = 1890, while 23:00 stays 1380.
    if (minute < 720) minute + 1_440 else minute
}
