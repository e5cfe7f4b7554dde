package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

@Composable
private fun ReportPeriodTabText(
    label: String,
    selectedProgress: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The interaction source is remembered so it survives recomposition. With a null indication,
    // taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val color = reportLerpColor(
        start = SleepReportColors.periodTabsUnselectedText,
        end = SleepReportColors.periodTabsSelectedText,
        fraction = selectedProgress,
    )

    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = color,
            fontSize = ReportTabsSpecs.textSize,
            fontWeight = if (selectedProgress >= 0.5f) {
                FontWeight.Medium
            } else {
                FontWeight.Normal
            },
            maxLines = 1,
        )
    }
}

/**
 * Gives 1 when the pager rests on this tab and falls linearly to 0 one page away. For example, at
 * pageFloat 1.25 tab 1 gets 0.75 and tab 2 gets 0.25.
 */
private fun reportTabProgress(pageFloat: Float, index: Int): Float =
    1f - abs(pageFloat - index).coerceIn(0f, 1f)

private fun reportLerpColor(start: Color, end: Color, fraction: Float): Color {
    // Clamping keeps an out-of-range fraction from extrapolating past either tab color.
    val progress = fraction.coerceIn(0f, 1f)
    return Color(
        red = lerp(start.red, end.red, progress),
        green = lerp(start.green, end.green, progress),
        blue = lerp(start.blue, end.blue, progress),
        alpha = lerp(start.alpha, end.alpha, progress),
    )
}

@Composable
fun SleepPeriodReportContent(
    uiState: SleepPeriodReportContract.UiState,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
) {
    // The chart series is rebuilt only when the points change, not on every state update.
    val chartSeries = remember(uiState.points) {
        PeriodChartSeries.from(uiState.points)
    }
    // Keyed on the period as well, because the same label count is thinned only for Month.
    val visibleLabelIndexes = remember(uiState.period, chartSeries.labels) {
        visibleXAxisLabelIndexes(uiState.period, chartSeries.labels.size)
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Fixed item keys keep each section's list state tied to that section as the list
        // recomposes.
        item("range") {
            RangeSection(
                state = uiState,
                onPreviousClick = onPreviousClick,
                onNextClick = onNextClick,
            )
        }
        item("insight") {
            InsightSection(uiState)
        }
        item("metrics") {
            MetricsSection(uiState)
        }
        item("score") {
            ScoreSection(
                labels = chartSeries.labels,
                values = chartSeries.scores,
                visibleXAxisLabelIndexes = visibleLabelIndexes,
            )
        }
        item("regularity") {
            RegularitySection(
                state = uiState,
                labels = chartSeries.labels,
                visibleXAxisLabelIndexes = visibleLabelIndexes,
            )
        }
        item("stage") {
            StageSection(
                state = uiState,
                labels = chartSeries.labels,
                visibleXAxisLabelIndexes = visibleLabelIndexes,
            )
        }
        item("efficiency") {
            EfficiencySection(
                labels = chartSeries.labels,
                values = chartSeries.efficiencies,
                visibleXAxisLabelIndexes = visibleLabelIndexes,
            )
        }
        item("fall_asleep") {
            FallAsleepSection(
                labels = chartSeries.labels,
                values = chartSeries.onsetLatencies,
                visibleXAxisLabelIndexes = visibleLabelIndexes,
            )
        }
        item("phone") {
            PhoneSection(
                labels = chartSeries.labels,
                values = chartSeries.phoneUseMinutes.map { it.toDouble() },
                visibleXAxisLabelIndexes = visibleLabelIndexes,
            )
        }
        item("noise") {
            NoiseSection(
                labels = chartSeries.labels,
                values = chartSeries.noiseDecibels.map { it.toDouble() },
                visibleXAxisLabelIndexes = visibleLabelIndexes,
            )
        }
        item("nap_duration") {
            NapDurationSection(
                labels = chartSeries.labels,
                values = chartSeries.napMinutes.map { it.toDouble() },
                visibleXAxisLabelIndexes = visibleLabelIndexes,
            )
        }
        item("bottom_space") {
            BottomSpace()
        }
    }
}

// Long month charts show only six evenly spaced axis labels; otherwise every label is shown.
private fun visibleXAxisLabelIndexes(period: SleepPeriodReportContract.Period, labelCount: Int): Set<Int> {
    // With no labels there is nothing to show, and this also keeps maxIndex from going negative.
    if (labelCount <= 0) return emptySet()
    // Week charts, and month charts with at most 10 labels, show every label. Only longer month
    // series are thinned.
    if (period != SleepPeriodReportContract.Period.Month || labelCount <= 10) {
        return (0 until labelCount).toSet()
    }

    val maxIndex = labelCount - 1
    // Places six labels evenly from first to last and rounds to the nearest index. For 31 labels
    // (maxIndex 30) this gives 0, 6, 12, 18, 24, 30. The set drops duplicates, so fewer than six
    // can remain.
    return List(6) { index ->
        ((maxIndex * index).toFloat() / 5f)
            .roundToInt()
            .coerceIn(0, maxIndex)
    }.toSet()
}
