/*
 * Renders the sleep period report screen: a tab strip that follows a pager for choosing the
 * period, and a scrolling column of cards built from the UiState. SleepPeriodReportContent turns
 * uiState.points into one PeriodChartSeries and one set of visible axis label indexes, then passes
 * both to every chart, so all charts share the same day slots and the same label thinning. Each
 * chart is a Canvas that splits its width into one equal slot per day and draws bars up from the
 * bottom edge, with a short placeholder stub for days without data. The tab strip reads the
 * pager's page plus its offset fraction, so the pill and the label colours move continuously
 * during a swipe.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn
import androidx.compose.foundation.layout.size
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import java.util.Calendar
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath

/**
 * Shared horizontal gradient painted behind every card in this file: the insight card, the metric
 * cards and all chart cards.
 */
private val CardBrush = Brush.horizontalGradient(
    listOf(SleepReportColors.ListCardStart, SleepReportColors.ListCardEnd),
)
/**
 * Local aliases of SleepReportColors entries; every colour used below is read from that shared
 * palette.
 */
private val TextStrong = SleepReportColors.TextStrong
private val TextBody = SleepReportColors.TextBody
private val TextWeak = SleepReportColors.TextWeak
private val TextHint = SleepReportColors.TextHint
private val Accent = SleepReportColors.Primary
private val AccentStrong = SleepReportColors.PrimaryStrong
private val LightBar = SleepReportColors.StageLight
private val AwakeBar = SleepReportColors.StageAwake
private val NapBar = SleepReportColors.StageNap
/**
 * The noise legend applies the same 0.72 alpha to the average colour as the noise canvas does, so
 * the legend swatch matches the bars.
 */
private val NoiseAverageBar = SleepReportColors.PrimaryMuted
private val NoiseMaxBar = SleepReportColors.Primary
private val ChartGrid = SleepReportColors.Grid
private val ChartAxis = SleepReportColors.Axis
private val ChartPlaceholder = SleepReportColors.Placeholder

/**
 * Tab index i is mapped to periods[i], while the pill position comes from pagerState's page index,
 * so pager page order has to match the order of the periods list for the pill to sit under the
 * tapped title.
 */
@Composable
fun SleepReportPeriodTabs(
    periods: List<SleepPeriodReportContract.Period>,
    pagerState: PagerState,
    onSelect: (SleepPeriodReportContract.Period) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The titles are recomputed only when the periods list instance changes, not on every
    // recomposition.
    val titles = remember(periods) { periods.map { it.title } }
    // Tab indices outside the period list are ignored.
    val onTabClick = remember(periods, onSelect) {
        { index: Int -> periods.getOrNull(index)?.let(onSelect); Unit }
    }
    // ReportPagerTabs only knows titles and indexes; turning an index back into a Period happens
    // in the onTabClick lambda above.
    ReportPagerTabs(
        titles = titles,
        state = pagerState,
        onTabClick = onTabClick,
        modifier = modifier,
    )
}

// A track with a sliding selected pill and one tab per title.
@Composable
private fun ReportPagerTabs(
    titles: List<String>,
    state: PagerState,
    onTabClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no titles nothing is drawn, which also avoids a division by zero at titles.size and a
    // coerceIn range of 0 to -1 from lastIndex, which would throw.
    if (titles.isEmpty()) return
    // derivedStateOf recomposes only when the clamped position changes. For example, currentPage 1
    // with an offset fraction of 0.3 gives 1.3, and the clamp stops overscroll from moving the
    // pill past the first or last tab.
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
                start = ReportTabsSpecs.HorizontalPadding,
                top = SleepReportDimens.PeriodTabsTopPadding,
                end = ReportTabsSpecs.HorizontalPadding,
                bottom = SleepReportDimens.PeriodTabsBottomPadding,
            ),
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(SleepReportDimens.PeriodTabsControlHeight)
                .clip(RoundedCornerShape(ReportTabsSpecs.ControlCorner))
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(
                            SleepReportColors.PeriodTabsTrackStart,
                            SleepReportColors.PeriodTabsTrackEnd,
                        ),
                    ),
                ),
        ) {
            // The track width minus InnerPadding on both sides is split equally among the tabs, so
            // the pill is exactly one tab wide.
            val innerWidth = maxWidth - ReportTabsSpecs.InnerPadding * 2f
            val indicatorWidth = innerWidth / titles.size
            // Example: innerWidth 300dp with 3 titles gives a 100dp pill; pageFloat 1.5 puts it at
            // InnerPadding plus 150dp, halfway between tab 1 and tab 2.
            val indicatorOffset = ReportTabsSpecs.InnerPadding + indicatorWidth * pageFloat
            val indicatorModifier = Modifier
                .offset(x = indicatorOffset, y = ReportTabsSpecs.InnerPadding)
                .width(indicatorWidth)
                .height(SleepReportDimens.PeriodTabsControlHeight - ReportTabsSpecs.InnerPadding * 2f)
                .background(
                    color = SleepReportColors.PeriodTabsSelected,
                    shape = RoundedCornerShape(ReportTabsSpecs.PillCorner),
                )
            // The pill is placed before the Row so the tab texts draw on top of it.
            Box(modifier = indicatorModifier)
            // The Row uses the same InnerPadding as the pill offset, so each weighted tab slot
            // lines up with a whole-number pill position.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(ReportTabsSpecs.InnerPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each tab gets weight 1f, so its width equals indicatorWidth, and its colour
                // follows how close pageFloat is to its index.
                titles.forEachIndexed { index, title ->
                    val progress = reportTabProgress(pageFloat, index)
                    ReportPeriodTabText(
                        label = title,
                        selectedProgress = progress,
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

@Composable
private fun ReportPeriodTabText(
    label: String,
    selectedProgress: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The interaction source is remembered so it survives recomposition; with indication null a
    // tap shows no ripple, and the sliding pill is the only selection feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // At progress 0 the text uses the unselected colour, and at 1 the selected colour; values in
    // between blend during a swipe.
    val color = reportLerpColor(
        start = SleepReportColors.PeriodTabsUnselectedText,
        end = SleepReportColors.PeriodTabsSelectedText,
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
            fontSize = ReportTabsSpecs.TextSize,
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
 * The value is 1 when the pager rests on this index and falls linearly to 0 one page away.
 * Example: pageFloat 1.3 gives 0.7 for tab 1, 0.3 for tab 2 and 0 for tab 0.
 */
private fun reportTabProgress(pageFloat: Float, index: Int): Float =
    1f - abs(pageFloat - index).coerceIn(0f, 1f)

/**
 * Each RGBA channel is blended linearly and separately, and the fraction is clamped first so the
 * result never extrapolates beyond the two end colours.
 */
private fun reportLerpColor(start: Color, end: Color, fraction: Float): Color {
    val progress = fraction.coerceIn(0f, 1f)
    return Color(
        red = lerp(start.red, end.red, progress),
        green = lerp(start.green, end.green, progress),
        blue = lerp(start.blue, end.blue, progress),
        alpha = lerp(start.alpha, end.alpha, progress),
    )
}

/**
 * One PeriodChartSeries and one visible label set are built here and handed to every chart, so all
 * charts stay aligned slot for slot.
 */
@Composable
fun SleepPeriodReportContent(
    uiState: SleepPeriodReportContract.UiState,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
) {
    // The series is rebuilt only when the points list changes; all chart items below read this
    // single instance.
    val chartSeries = remember(uiState.points) {
        PeriodChartSeries.from(uiState.points)
    }
    // Only the label count and the period affect the result, so month thinning is recomputed when
    // either changes.
    val visibleLabelIndexes = remember(uiState.period, chartSeries.labels) {
        visibleXAxisLabelIndexes(uiState.period, chartSeries.labels.size)
    }

    // Each item has a fixed string key, so the lazy list can keep item state and scroll position
    // tied to the card rather than to its position.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item("range") {
            PeriodRangeRow(
                rangeLabel = uiState.rangeText,
                onPreviousClick = onPreviousClick,
                onNextClick = onNextClick,
            )
        }
        item("insight") {
            PeriodInsightCard(uiState)
        }
        item("metrics") {
            PeriodMetricGrid(uiState.metrics)
        }
        item("score") {
            PeriodScoreChart(
                series = chartSeries,
                visibleLabelIndexes = visibleLabelIndexes,
            )
        }
        // The regularity and stage charts read the raw day points because they need each day's
        // start and end times and its stage minutes, which the series lists do not carry.
        item("regularity") {
            PeriodSleepRegularityChart(
                points = uiState.points,
                labels = chartSeries.labels,
                visibleLabelIndexes = visibleLabelIndexes,
            )
        }
        item("stage") {
            PeriodStageChart(
                points = uiState.points,
                labels = chartSeries.labels,
                visibleLabelIndexes = visibleLabelIndexes,
            )
        }
        item("efficiency") {
            PeriodEfficiencyChart(
                series = chartSeries,
                visibleLabelIndexes = visibleLabelIndexes,
            )
        }
        // The parameter is named selectedDays, but it receives the same visible label set that the
        // other charts get.
        item("fall_asleep") {
            PeriodOnsetLatencyChart(
                series = chartSeries,
                selectedDays = visibleLabelIndexes,
            )
        }
        item("phone") {
            PeriodPhoneUsageChart(
                series = chartSeries,
                selectedDays = visibleLabelIndexes,
            )
        }
        item("noise") {
            PeriodNoiseChart(
                series = chartSeries,
                visibleLabelIndexes = visibleLabelIndexes,
            )
        }
        item("nap_duration") {
            PeriodNapDurationChart(
                series = chartSeries,
                visibleLabelIndexes = visibleLabelIndexes,
            )
        }
        // Trailing space so the last chart does not end flush against the bottom content padding.
        item("bottom_space") {
            Spacer(Modifier.height(24.dp))
        }
    }
}

// Long month charts show only six evenly spaced axis labels; otherwise every label is shown.
private fun visibleXAxisLabelIndexes(period: SleepPeriodReportContract.Period, labelCount: Int): Set<Int> {
    // With zero or negative counts there are no labels to show.
    if (labelCount <= 0) return emptySet()
    // Example: a week with 7 labels, or a month with 10 or fewer labels, shows every index.
    if (period != SleepPeriodReportContract.Period.Month || labelCount <= 10) {
        return (0 until labelCount).toSet()
    }

    // Six indexes are spread evenly from first to last. Example: 31 labels give maxIndex 30 and
    // indexes 0, 6, 12, 18, 24, 30; 11 labels give 0, 2, 4, 6, 8, 10. The set removes any repeats
    // after rounding.
    val maxIndex = labelCount - 1
    return List(6) { index ->
        ((maxIndex * index).toFloat() / 5f)
            .roundToInt()
            .coerceIn(0, maxIndex)
    }.toSet()
}


// Shows the current report period range between arrows that step to the previous and next period.
@Composable
internal fun PeriodRangeRow(
    rangeLabel: String,
    onPreviousClick: () -> Unit,
    onNextClick: () -> Unit
) {
    // The arrows and the range text are centred as a group, so a longer label pushes both arrows
    // outward.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 1.dp, bottom = 1.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        PeriodArrow(
            icon = AppIcons.back,
            description = "上一周期",
            onClick = onPreviousClick
        )
        // ifBlank swaps an empty or whitespace-only range for a fixed dash pattern, so the row
        // never collapses to just the two arrows.
        Text(
            modifier = Modifier.padding(horizontal = 18.dp),
            text = rangeLabel.ifBlank { "----.--.-- - ----.--.--" },
            color = TextBody,
            fontSize = SleepReportTypeScale.BodyLarge,
            fontWeight = FontWeight.Normal,
            lineHeight = SleepReportTypeScale.Icon
        )
        PeriodArrow(
            icon = AppIcons.right,
            description = "下一周期",
            onClick = onNextClick
        )
    }
}

/**
 * The icon is an Int resource id passed to AppIcon; the 34dp box is the tap target around a 16dp
 * icon, with no ripple.
 */
@Composable
private fun PeriodArrow(
    icon: Int,
    description: String,
    onClick: () -> Unit
) {
    val source = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(SleepReportDimens.PillRadius))
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        AppIcon(
            resId = icon,
            contentDescription = description,
            size = 16.dp,
            tint = TextWeak.copy(alpha = 0.78f)
        )
    }
}


// Trend title with the record count, the insight text, then the regularity and coverage labels.
@Composable
internal fun PeriodInsightCard(
    state: SleepPeriodReportContract.UiState
) {
    // Header row, insight paragraph and a footer row are stacked with fixed spacers, all on the
    // shared card gradient.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SleepReportDimens.InnerRadius))
            .background(CardBrush)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "趋势洞察",
                color = TextStrong,
                fontSize = SleepReportTypeScale.Title,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.LineTitle
            )
            Spacer(modifier = Modifier.weight(1f))
            // The record and expected day counts are shown as given, without clamping.
            Text(
                text = "记录 ${state.recordDays}/${state.expectedDays} 天",
                color = TextWeak,
                fontSize = SleepReportTypeScale.Label,
                lineHeight = SleepReportTypeScale.LineSmall
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = state.insightText,
            color = TextBody,
            fontSize = SleepReportTypeScale.BodySmall,
            lineHeight = SleepReportTypeScale.Icon
        )
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "规律性",
                color = TextWeak,
                fontSize = SleepReportTypeScale.Label,
                lineHeight = SleepReportTypeScale.LineSmall
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = state.regularityLevel,
                color = TextStrong,
                fontSize = SleepReportTypeScale.Body,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.LineBody
            )
            Spacer(modifier = Modifier.weight(1f))
            // The footer text is chosen by coverageRate: 70 or more picks the first text, 40 up to
            // below 70 the second, and anything lower the last. Example: 55 falls into the middle
            // case.
            Text(
                text = when {
                    state.coverageRate >= 70 -> "记录较充足"
                    state.coverageRate >= 40 -> "还可继续积累"
                    else -> "记录偏少"
                },
                color = TextWeak,
                fontSize = SleepReportTypeScale.Label,
                lineHeight = SleepReportTypeScale.LineSmall
            )
        }
    }
}


@Composable
internal fun PeriodMetricGrid(
    list: List<SleepPeriodReportContract.MetricUi>
) {
    // Metrics are paired into rows of two; for example, 5 metrics become rows of 2, 2 and 1.
    val rows = remember(list) { list.chunked(2) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        rows.forEach { rowItems ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Weight 1f on each card splits a full row evenly between its two cards.
                rowItems.forEach { ui ->
                    PeriodMetricCard(ui = ui, modifier = Modifier.weight(1f))
                }
                // Keeps a lone card in the last row at half width.
                if (rowItems.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Title above a value with an optional unit, on the shared card gradient.
 */
@Composable
private fun PeriodMetricCard(
    ui: SleepPeriodReportContract.MetricUi,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(SleepReportDimens.InnerRadius))
            .background(CardBrush)
            .padding(horizontal = 15.dp, vertical = 14.dp)
    ) {
        Text(
            text = ui.title,
            color = TextWeak,
            fontSize = SleepReportTypeScale.Label,
            lineHeight = SleepReportTypeScale.LineSmall
        )
        Spacer(Modifier.height(7.dp))
        // Bottom alignment sets the smaller unit text on the same bottom edge as the large value.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = ui.value,
                color = TextStrong,
                fontSize = SleepReportTypeScale.Large,
                lineHeight = SleepReportTypeScale.MetricLarge,
                fontWeight = FontWeight.Normal
            )
            // A blank unit drops both the unit text and its 4dp gap, so the value stands alone.
            if (ui.unit.isNotBlank()) {
                Spacer(Modifier.width(4.dp))
                Text(
                    text = ui.unit,
                    modifier = Modifier.padding(bottom = 2.dp),
                    color = TextBody,
                    fontSize = SleepReportTypeScale.Label,
                    lineHeight = SleepReportTypeScale.LineSmall
                )
            }
        }
    }
}

/**
 * Scores are drawn against a fixed maximum of 100.
 */
@Composable
internal fun PeriodScoreChart(
    series: PeriodChartSeries,
    visibleLabelIndexes: Set<Int>
) {
    PeriodChartCard(title = "睡眠质量得分", unit = "分") {
        PeriodScoreBarChart(
            scores = series.scoreValues,
            labels = series.labels,
            flags = series.hasData,
            emphasized = visibleLabelIndexes,
        )
    }
}

/**
 * Reuses the score bar chart, so percentages are scaled against 100 with the same six labels and
 * grid lines.
 */
@Composable
internal fun PeriodEfficiencyChart(
    series: PeriodChartSeries,
    visibleLabelIndexes: Set<Int>
) {
    PeriodChartCard(title = "睡着占比", unit = "%") {
        PeriodScoreBarChart(
            scores = series.efficiencyValues,
            labels = series.labels,
            flags = series.hasData,
            emphasized = visibleLabelIndexes,
        )
    }
}

/**
 * The 46dp label column is wider than the 28dp used by other charts because its labels are clock
 * times, and its 166dp height matches SleepRegularityCanvas so the labels spread onto the grid
 * lines.
 */
@Composable
internal fun PeriodSleepRegularityChart(
    points: List<SleepPeriodReportContract.DayPointUi>,
    labels: List<String>,
    visibleLabelIndexes: Set<Int>
) {
    PeriodRegularityChartCard(title = "睡眠规律性") {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            RegularityYAxisLabels(
                modifier = Modifier
                    .width(46.dp)
                    .height(166.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                SleepRegularityCanvas(days = points)
                PeriodLabels(labels = labels, visibleIndexes = visibleLabelIndexes)
            }
        }
    }
}

/**
 * Second aliases for TextWeak and the axis colour, used by the regularity card title icon and the
 * clock labels.
 */
private val TextMuted = SleepReportColors.TextWeak
private val Axis = SleepReportColors.Axis

/**
 * Generic titled card with an info icon, used by the regularity, stage and noise charts and by
 * PeriodAxisBarCard; the caller supplies everything below the title.
 */
@Composable
private fun PeriodRegularityChartCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SleepReportDimens.InnerRadius))
            .background(CardBrush)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                color = TextStrong,
                fontSize = SleepReportTypeScale.BodyLarge,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Icon,
            )
            Spacer(Modifier.width(6.dp))
            AppIcon(
                AppIcons.info,
                contentDescription = "说明",
                size = 16.dp,
                tint = TextMuted.copy(alpha = 0.55f),
            )
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/**
 * The labels run from top to bottom in 4-hour steps, matching the canvas, where 12:00 is at the
 * top and 20:00 at the bottom; five labels sit on its five grid lines.
 */
@Composable
private fun RegularityYAxisLabels(modifier: Modifier = Modifier) {
    val labels = remember { listOf("12:00", "08:00", "04:00", "00:00", "20:00") }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.End,
    ) {
        labels.forEach { label ->
            Text(
                text = label,
                color = Axis,
                fontSize = SleepReportTypeScale.Micro,
                textAlign = TextAlign.End,
                maxLines = 1,
                lineHeight = SleepReportTypeScale.Micro,
            )
        }
    }
}


// Regularity chart: draws each day's sleep window on a 20:00 to 12:00 (next day) scale.
@Composable
private fun SleepRegularityCanvas(days: List<SleepPeriodReportContract.DayPointUi>) {
    // Canvas height matches the 166dp label column next to it.
    Canvas(modifier = Modifier.fillMaxWidth().height(166.dp)) {
        // No days means nothing to draw, which also avoids dividing the width by zero.
        if (days.isEmpty()) return@Canvas
        val slotWidth = size.width / days.size
        // Weeks of up to 7 days get a thinner bar relative to their wider slots.
        val barWidth = slotWidth * if (days.size <= 7) 0.18f else 0.26f
        // Five lines at quarter heights; each band spans 240 of the 960 minutes, which is the
        // 4-hour label step.
        for (i in 0 until 5) {
            val y = size.height * i / 4f
            drawLine(ChartGrid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
        }
        days.forEachIndexed { index, day ->
            val x = index * slotWidth + slotWidth / 2f
            // A window is drawn only for a day that has data, a positive start and an end after
            // its start; anything else gets the placeholder stub.
            if (day.hasData && day.sleepStartMillis > 0L && day.sleepEndMillis > day.sleepStartMillis) {
                val startMinute = day.sleepStartMillis.toSleepRegularityMinute()
                val rawEnd = day.sleepEndMillis.toSleepRegularityMinute()
                // An end minute below the start minute is moved one day later. Example: start
                // 23:00 gives 1380, end 13:00 stays 780, so the end becomes 2220 and is then
                // clamped to 2160.
                val endMinute = if (rawEnd < startMinute) rawEnd + 1_440 else rawEnd
                // Both ends are clamped to the 1200 to 2160 window, so any part of the sleep
                // outside 20:00 to 12:00 is cut off.
                val start = startMinute.coerceIn(1_200, 2_160)
                val end = endMinute.coerceIn(1_200, 2_160)
                // Sleep lying wholly outside the window collapses to one point. Example: 14:00 to
                // 16:00 gives 840 and 960, which both clamp to 1200, so a stub is drawn.
                if (end <= start) {
                    val tick = size.height * 0.05f
                    drawLine(ChartPlaceholder, Offset(x, size.height), Offset(x, size.height - tick), strokeWidth = barWidth, cap = StrokeCap.Round)
                } else {
                    // 20:00 (minute 1200) sits at the bottom, 12:00 next day (minute 2160) at the top.
                    val y1 = size.height - ((start - 1_200) / 960f) * size.height
                    // Example: start 1380 (23:00) gives y1 of 0.8125 of the height, and end 07:00,
                    // which is 420 plus 1440 = 1860, gives y2 of 0.3125 of the height.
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

/**
 * The clock time is read through Calendar in the device's default time zone. Minutes before noon
 * are shifted by 1440, so one night maps onto an increasing scale: 20:00 is 1200, midnight 1440,
 * 06:00 1800 and 11:59 2159, while 12:00 to 19:59 stay at 720 to 1199, below the chart window.
 */
private fun Long.toSleepRegularityMinute(): Int = Calendar.getInstance().run {
    timeInMillis = this@toSleepRegularityMinute
    val minute = get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE)
    if (minute < 720) minute + 1_440 else minute
}


// Stage chart: hour axis on the left, stage canvas with day labels beside it, legend below.
@Composable
internal fun PeriodStageChart(
    points: List<SleepPeriodReportContract.DayPointUi>,
    labels: List<String>,
    visibleLabelIndexes: Set<Int>,
) {
    // Labels, canvas and legend share one card; the 136dp label column matches SleepStageCanvas so
    // the four hour labels sit on its four grid lines.
    PeriodRegularityChartCard(title = "睡眠周期变化") {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            PeriodYAxisTextLabels(
                values = listOf("9H", "6H", "3H", "0H"),
                modifier = Modifier.width(28.dp).height(136.dp),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                SleepStageCanvas(days = points)
                PeriodLabels(labels = labels, visibleIndexes = visibleLabelIndexes)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The legend colours match the deep, light and awake fills drawn in SleepStageCanvas.
            LegendDot(label = "稳定睡眠倾向", color = AccentStrong)
            LegendDot(label = "波动睡眠", color = LightBar)
            LegendDot(label = "清醒", color = AwakeBar)
        }
    }
}


@Composable
private fun SleepStageCanvas(
    days: List<SleepPeriodReportContract.DayPointUi>
) {
    // This number is used only as the dp height; inside the Canvas, size.height is in pixels.
    val height = 136f
    Canvas(modifier = Modifier.fillMaxWidth().height(height.dp)) {
        if (days.isEmpty()) return@Canvas
        val count = days.size
        val slotWidth = size.width / count
        // Weeks of up to 7 days use a narrower share of each slot than longer periods.
        val barRatio = if (count <= 7) 0.20f else 0.28f
        val barWidth = barRatio * slotWidth
        // A corner radius of half the bar width makes both ends of the bar fully round.
        val corner = barWidth / 2f
        // Four lines at thirds of the height, each band being 180 minutes, which matches the
        // 3-hour labels.
        repeat(4) { index ->
            val y = size.height * index / 3
            drawLine(ChartGrid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
        }
        days.forEachIndexed { index, day ->
            val left = index * slotWidth + slotWidth / 2f - corner
            // Days without data get a rounded stub 8% of the chart height and are skipped for the
            // rest of the loop.
            if (!day.hasData) {
                val placeholderHeight = size.height * 0.08f
                drawRoundRect(
                    color = ChartPlaceholder,
                    topLeft = Offset(left, size.height - placeholderHeight),
                    size = Size(barWidth, placeholderHeight),
                    cornerRadius = CornerRadius(corner, corner)
                )
                return@forEachIndexed
            }
            // The bar height uses the larger of the reported duration and the stage sum. Example:
            // a duration of 480 with stages 200, 220 and 30 (450 in total) gives 480, so the
            // fraction is about 0.889.
            val sleepMinutes = maxOf(
                day.durationMinutes,
                day.deepMinutes + day.lightMinutes + day.awakeMinutes
            )
            val stageTotal = day.deepMinutes + day.lightMinutes + day.awakeMinutes
            // 540 minutes (9 h) fills the full chart height.
            val fraction = (sleepMinutes.coerceAtLeast(1).toFloat() / 540).coerceIn(0.06f, 1f)
            // The fraction is at least 0.06, so any day with data shows a visible bar even when
            // all minutes are zero.
            val stackHeight = fraction * size.height
            // The stages are divided by the stage sum, not by sleepMinutes, so together they
            // always fill the whole stack; a denominator of at least 1 avoids dividing by zero,
            // leaving an empty outline when all stages are zero.
            val denominator = maxOf(1, stageTotal).toFloat()
            val deepHeight = day.deepMinutes * stackHeight / denominator
            val lightHeight = day.lightMinutes * stackHeight / denominator
            val awakeHeight = day.awakeMinutes * stackHeight / denominator
            // The rounded outline is used as a clip, so the flat stage rectangles inside it get
            // round ends at the top and the bottom.
            val barPath = Path().apply {
                addRoundRect(
                    RoundRect(
                        left = left,
                        top = size.height - stackHeight,
                        right = left + barWidth,
                        bottom = size.height,
                        cornerRadius = CornerRadius(corner, corner)
                    )
                )
            }
            // Stages are stacked bottom-up (deep, light, awake) inside the rounded bar outline.
            clipPath(barPath, ClipOp.Intersect) {
                // Deep sleep starts at the bottom edge; each later stage starts at the top of the
                // one below it.
                val deepTop = size.height - deepHeight
                if (deepHeight > 0f) {
                    drawRect(
                        color = AccentStrong,
                        topLeft = Offset(left, deepTop),
                        size = Size(barWidth, deepHeight)
                    )
                }
                val lightTop = deepTop - lightHeight
                if (lightHeight > 0f) {
                    drawRect(
                        color = LightBar,
                        topLeft = Offset(left, lightTop),
                        size = Size(barWidth, lightHeight)
                    )
                }
                val awakeTop = lightTop - awakeHeight
                if (awakeHeight > 0f) {
                    drawRect(
                        color = AwakeBar,
                        topLeft = Offset(left, awakeTop),
                        size = Size(barWidth, awakeHeight)
                    )
                }
            }
        }
    }
}

/**
 * With a maximum of 27 and four labels, the grid bands are 9 minutes each; values above 27 reach
 * full height.
 */
@Composable
internal fun PeriodOnsetLatencyChart(
    series: PeriodChartSeries,
    selectedDays: Set<Int>
) {
    PeriodAxisBarCard(
        title = "入睡用时",
        unit = "分钟",
        yAxisLabels = listOf("27", "18", "9", "00"),
        maxValue = 27,
        values = series.fallAsleepValues,
        labels = series.labels,
        hasData = series.hasData,
        visibleLabelIndexes = selectedDays,
        barColor = Accent
    )
}

@Composable
internal fun PeriodPhoneUsageChart(
    series: PeriodChartSeries,
    selectedDays: Set<Int>
) {
    // Scaled against 3, so for example 2 minutes gives a bar two thirds of the height, and
    // anything above 3 is capped at full height.
    PeriodAxisBarCard(
        title = "翻看手机时间",
        unit = "分钟",
        yAxisLabels = listOf("03", "02", "01", "00"),
        maxValue = 3,
        values = series.phoneValues,
        labels = series.labels,
        hasData = series.hasData,
        visibleLabelIndexes = selectedDays,
        barColor = Accent
    )
}


@Composable
internal fun PeriodNoiseChart(
    series: PeriodChartSeries,
    visibleLabelIndexes: Set<Int>
) {
    // The title, legend and unit strings here are written as escape sequences; the layout matches
    // PeriodAxisBarCard, with a two-entry legend added on the left of the unit row.
    PeriodRegularityChartCard("\u73af\u5883\u566a\u97f3") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LegendLine("\u5e73\u5747\u5206\u8d1d", NoiseAverageBar.copy(alpha = 0.72f))
            Spacer(Modifier.width(18.dp))
            LegendLine("\u6700\u5927\u5206\u8d1d", NoiseMaxBar)
            Spacer(Modifier.weight(1f))
            Text("\u5355\u4f4d\uff1a\u5206\u8d1d", color = TextWeak, fontSize = SleepReportTypeScale.Caption, lineHeight = SleepReportTypeScale.BodyLarge)
        }
        Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The four labels step by 16 up to 48, matching the 48 scale and the four grid lines
            // in PeriodNoiseChartCanvas.
            PeriodYAxisTextLabels(
                values = listOf("48", "32", "16", "00"),
                modifier = Modifier
                    .width(28.dp)
                    .height(136.dp)
            )
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Noise uses its own noiseHasData flags rather than the day-level hasData list
                // used by the other bar charts.
                PeriodNoiseChartCanvas(series.avgNoiseValues, series.maxNoiseValues, series.noiseHasData)
                PeriodLabels(series.labels, visibleLabelIndexes)
            }
        }
    }
}

@Composable
internal fun PeriodNapDurationChart(
    series: PeriodChartSeries,
    visibleLabelIndexes: Set<Int>
) {
    // Scaled against 30 with 10-minute grid bands, using the nap bar colour instead of the accent
    // colour.
    PeriodAxisBarCard(
        title = "\u5c0f\u61a9\u65f6\u957f",
        unit = "\u5206\u949f",
        yAxisLabels = listOf("30", "20", "10", "00"),
        maxValue = 30,
        values = series.durationValues,
        labels = series.labels,
        hasData = series.hasData,
        visibleLabelIndexes = visibleLabelIndexes,
        barColor = NapBar
    )
}


// Chart card with a unit label, the Y-axis labels, the bar chart canvas and the period labels.
@Composable
private fun PeriodAxisBarCard(
    title: String,
    unit: String,
    yAxisLabels: List<String>,
    maxValue: Int,
    values: List<Int>,
    labels: List<String>,
    hasData: List<Boolean>,
    visibleLabelIndexes: Set<Int>,
    barColor: Color
) {
    // gridSteps is taken from yAxisLabels.size, so the number of grid lines always equals the
    // number of labels, and the 136dp label column matches the canvas height so SpaceBetween
    // places each label on its line.
    PeriodRegularityChartCard(title = title) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weighted spacer pushes the unit text to the right end of the row.
            Spacer(Modifier.weight(1f))
            Text(
                "单位：$unit",
                color = TextWeak,
                fontSize = SleepReportTypeScale.Caption,
                lineHeight = SleepReportTypeScale.BodyLarge,
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            PeriodYAxisTextLabels(
                values = yAxisLabels,
                modifier = Modifier
                    .width(28.dp)
                    .height(136.dp)
            )
            Spacer(Modifier.width(8.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                PeriodBarChartCanvas(
                    values = values,
                    hasData = hasData,
                    gridMax = maxValue,
                    gridSteps = yAxisLabels.size,
                    barColor = barColor
                )
                PeriodLabels(labels = labels, visibleIndexes = visibleLabelIndexes)
            }
        }
    }
}

/**
 * Title on the left and unit on the right in one header row; used by the score and efficiency
 * charts, with the caller's content below.
 */
@Composable
private fun PeriodChartCard(
    title: String,
    unit: String,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SleepReportDimens.InnerRadius))
            .background(CardBrush)
            .padding(horizontal = 16.dp, vertical = 15.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                color = TextStrong,
                fontSize = SleepReportTypeScale.BodyLarge,
                fontWeight = FontWeight.Normal,
                lineHeight = SleepReportTypeScale.Icon
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "单位：$unit",
                color = TextWeak,
                fontSize = SleepReportTypeScale.Caption,
                lineHeight = SleepReportTypeScale.BodyLarge
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        content()
    }
}

/**
 * Six labels from 100 to 0 with gridSteps 6 give grid lines every 20 points, matching the fixed
 * gridMax of 100.
 */
@Composable
private fun PeriodScoreBarChart(
    scores: List<Int>,
    labels: List<String>,
    flags: List<Boolean>,
    emphasized: Set<Int>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        PeriodYAxisLabels(
            values = listOf(100, 80, 60, 40, 20, 0),
            modifier = Modifier
                .width(28.dp)
                .height(136.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            PeriodBarChartCanvas(
                values = scores,
                hasData = flags,
                gridMax = 100,
                gridSteps = 6
            )
            PeriodLabels(labels = labels, visibleIndexes = emphasized)
        }
    }
}



@Composable
private fun PeriodBarChartCanvas(
    values: List<Int>,
    hasData: List<Boolean>,
    gridMax: Int,
    gridSteps: Int,
    barColor: Color = Accent
) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(136.dp)
    ) {
        // Empty values draw nothing, which also avoids dividing the width by zero.
        if (values.isEmpty()) return@Canvas

        val barAreaWidth = size.width
        // gap is the width of one day slot; each bar is centred in its slot.
        val gap = size.width / values.size
        val barWidth = gap * if (values.size <= 7) 0.18f else 0.28f
        // gridMax is raised to at least 1 so the value ratio below never divides by zero.
        val normalizedMax = gridMax.coerceAtLeast(1)
        // At least two steps keeps steps - 1 nonzero. Example: 4 steps draw lines at 0, 1/3, 2/3
        // and the full height.
        val steps = gridSteps.coerceAtLeast(2)

        repeat(steps) { index ->
            val y = size.height * index / (steps - 1)
            drawLine(
                color = ChartGrid,
                start = Offset(0f, y),
                end = Offset(barAreaWidth, y),
                strokeWidth = 1.dp.toPx()
            )
        }

        values.forEachIndexed { index, value ->
            val centerX = index * gap + gap / 2f
            // When hasData is shorter than values, the missing entries count as no data.
            val measured = hasData.getOrElse(index) { false }
            // Days without data get a short placeholder stub instead of a bar
            val ratio = if (measured) (value.toFloat() / normalizedMax).coerceIn(0.04f, 1f) else 0.04f
            // Example on a 136dp canvas: a score of 75 gives ratio 0.75 and a 102dp bar, while a
            // measured 0 rises to the 0.04 floor and looks like the stub. The round cap also
            // extends each end by half the stroke width.
            val barHeight = size.height * ratio
            drawLine(
                color = if (measured) barColor else ChartPlaceholder,
                start = Offset(centerX, size.height),
                end = Offset(centerX, size.height - barHeight),
                strokeWidth = barWidth,
                cap = StrokeCap.Round
            )
        }
    }
}

/**
 * Integer labels spread from top to bottom; the caller lists them from largest to smallest to
 * match the grid.
 */
@Composable
private fun PeriodYAxisLabels(
    values: List<Int>,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.End,
        modifier = modifier
    ) {
        values.forEach { value ->
            Text(
                text = value.toString(),
                color = ChartAxis,
                fontSize = SleepReportTypeScale.Micro,
                lineHeight = SleepReportTypeScale.Micro,
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
    }
}

/**
 * Same layout as PeriodYAxisLabels but takes preformatted strings, such as zero-padded numbers or
 * hour suffixes.
 */
@Composable
private fun PeriodYAxisTextLabels(
    values: List<String>,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.End,
        modifier = modifier
    ) {
        values.forEach { value ->
            Text(
                text = value,
                color = ChartAxis,
                fontSize = SleepReportTypeScale.Micro,
                lineHeight = SleepReportTypeScale.Micro,
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
    }
}


/**
 * Each label gets weight 1f, so its slot width equals the canvas slot width only when the label
 * count equals the number of drawn days.
 */
@Composable
private fun PeriodLabels(
    labels: List<String>,
    visibleIndexes: Set<Int>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        labels.forEachIndexed { index, label ->
            // Every label keeps its slot; hidden ones are rendered empty.
            Text(
                text = if (index in visibleIndexes) label else "",
                modifier = Modifier.weight(1f),
                color = ChartAxis,
                fontSize = SleepReportTypeScale.Micro,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

/**
 * A 6dp filled circle followed by its label, used for the stage chart legend.
 */
@Composable
private fun LegendDot(label: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Canvas(modifier = Modifier.size(6.dp)) { drawCircle(color = color) }
        Spacer(modifier = Modifier.width(5.dp))
        Text(
            text = label,
            color = TextWeak,
            fontSize = SleepReportTypeScale.Caption,
            lineHeight = SleepReportTypeScale.BodyLarge,
        )
    }
}

// Colour constants and the private composables that draw the period noise chart and a
// small coloured legend entry with its label.

@Composable
private fun PeriodNoiseChartCanvas(
    averages: List<Int>,
    maxima: List<Int>,
    hasData: List<Boolean>,
) {
    // The slot count comes from the maxima list; averages and flags are read by index with
    // defaults when they are shorter.
    Canvas(modifier = Modifier.fillMaxWidth().height(136.dp)) {
        // No maxima means nothing to draw, which also avoids dividing the width by zero.
        if (maxima.isEmpty()) return@Canvas
        val columnWidth = size.width / maxima.size
        // Two bars share each slot, so the width ratios are smaller than in the single-bar charts.
        val barWidth = columnWidth * if (maxima.size <= 7) 0.14f else 0.20f
        // Four lines at thirds of the height, each band being 16 units of the 48 scale.
        repeat(4) { index ->
            val y = size.height * index / 3
            drawLine(
                color = ChartGrid,
                start = Offset(0f, y),
                end = Offset(size.width, y),
                strokeWidth = 1.dp.toPx(),
            )
        }
        maxima.forEachIndexed { index, max ->
            val centreX = columnWidth * index + columnWidth / 2f
            if (hasData.getOrElse(index) { false }) {
                // Values are scaled against 48 and clamped so a minimal stub is always visible.
                val average = averages.getOrElse(index) { 0 }
                // Example: an average of 24 gives half the height; a maximum of 60 is capped at
                // the full height.
                val averageHeight = (average.coerceAtLeast(0) / 48f).coerceIn(0.04f, 1f) * size.height
                val maxHeight = (max / 48f).coerceIn(0.04f, 1f) * size.height
                // The bar centres sit 0.75 bar widths to the left and right of the slot centre,
                // leaving a gap of half a bar width between the average and maximum bars.
                drawLine(
                    color = NoiseAverageBar.copy(alpha = 0.72f),
                    start = Offset(centreX - barWidth * 0.75f, size.height),
                    end = Offset(centreX - barWidth * 0.75f, size.height - averageHeight),
                    strokeWidth = barWidth,
                    cap = StrokeCap.Round,
                )
                drawLine(
                    color = NoiseMaxBar,
                    start = Offset(centreX + barWidth * 0.75f, size.height),
                    end = Offset(centreX + barWidth * 0.75f, size.height - maxHeight),
                    strokeWidth = barWidth,
                    cap = StrokeCap.Round,
                )
            } else {
                // Days without noise data get one centred stub at 4% height in the placeholder
                // colour.
                drawLine(
                    color = ChartPlaceholder,
                    start = Offset(centreX, size.height),
                    end = Offset(centreX, size.height - size.height * 0.04f),
                    strokeWidth = barWidth,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

/**
 * A 4dp by 18dp vertical stroke with round caps, shaped like the bars it labels, followed by the
 * text.
 */
@Composable
private fun LegendLine(
    label: String,
    color: Color,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Canvas(modifier = Modifier.size(4.dp, 18.dp)) {
            drawLine(
                color = color,
                start = Offset(size.width / 2f, 0f),
                end = Offset(size.width / 2f, size.height),
                strokeWidth = size.width,
                cap = StrokeCap.Round,
            )
        }
        Spacer(Modifier.width(6.dp))
        Text(label, color = TextWeak, fontSize = SleepReportTypeScale.Caption, lineHeight = SleepReportTypeScale.BodyLarge)
    }
}
