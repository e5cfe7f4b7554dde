/*
 * Renders the sleep report screen as a horizontal pager with one page per period (Day, Week,
 * Month) under a fixed header and period tab row. The Day page shows the report list from
 * SleepReportListViewModel. The Week and Month pages show per-period content from
 * SleepPeriodReportViewModel. Effects link the two view models: the first day report's id becomes
 * the period anchor, and each anchor change, settled page or tab tap requests a prefetch. Private
 * helpers format each list card's date, time range and duration, falling back from the stored
 * local date to the wake-up instant in the report's time zone.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.SleepSpacing
import com.jalvirix.rumian.feature.sleep.report.component.SleepPeriodReportContent
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportColors
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportDimens
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportHeaderSection
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportPeriodTabs
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Length of the scroll started by a tab tap; swipes use the pager's fling behavior instead.
 */
private const val REPORT_PERIOD_PAGER_ANIMATION_MS = 240

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SleepReportListScreen(
    viewModel: SleepReportListViewModel,
    onBack: () -> Unit,
    onItemClick: (Long) -> Unit,
    periodViewModel: SleepPeriodReportViewModel = hiltViewModel()
) {
    val dayState by viewModel.uiState.collectAsStateWithLifecycle()
    val periodState by periodViewModel.uiState.collectAsStateWithLifecycle()
    val spacing = LocalSleepSpacing.current

    RememberSystemBarStyle(SystemBarState.default(SleepReportColors.Page))

    // Remembered so the list keeps one identity across recompositions, since it keys the
    // settled-page effect. Index order here is the mapping between pager pages, tabs and periods.
    val periods = remember {
        listOf(
            SleepPeriodReportContract.Period.Day,
            SleepPeriodReportContract.Period.Week,
            SleepPeriodReportContract.Period.Month,
        )
    }
    // indexOf returns -1 for a period not in the list, which coerceAtLeast(0) turns into the Day
    // page. rememberPagerState only uses this value on first composition.
    val initialPage = periods.indexOf(periodState.selectedPeriod).coerceAtLeast(0)
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { periods.size })
    val scope = rememberCoroutineScope()
    // Every page is pushed down by this height so its content starts below the header and tabs
    // drawn over it. For example, a 56dp header, an 8dp gap and 40dp tabs give 104dp.
    val tabHeight = SleepReportDimens.HeaderHeight + spacing.sm + SleepReportDimens.PeriodTabsHeight

    // settledPage changes only once a swipe or animation finishes, and distinctUntilChanged drops
    // repeats. Each landing therefore prefetches its period once. The collector also emits the
    // initial page when it starts.
    LaunchedEffect(pagerState, periods) {
        snapshotFlow { pagerState.settledPage }.distinctUntilChanged().collect { page ->
            periodViewModel.prefetchPeriod(periods[page])
        }
    }

    // Keyed on the first report's id, so the anchor reloads only when that id changes, not on
    // every day-state emission. An empty list leaves the anchor as it is.
    LaunchedEffect(dayState.reports.firstOrNull()?.id) {
        dayState.reports.firstOrNull()?.let { periodViewModel.loadAnchorReport(it.id) }
    }

    // Runs on entry and whenever the anchor moves, requesting both Week and Month for the new
    // anchor before the user swipes to either.
    LaunchedEffect(periodState.anchorMillis) {
        periodViewModel.prefetchPeriod(SleepPeriodReportContract.Period.Week)
        periodViewModel.prefetchPeriod(SleepPeriodReportContract.Period.Month)
    }

    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        SleepReportColors.PageTop,
                        SleepReportColors.Page,
                        SleepReportColors.PageBottom
                    )
                )
            )
    ) {
        // beyondViewportPageCount = 1 also composes the neighbouring page. atMost(1) stops a fast
        // fling from jumping from Day straight to Month. Keying pages by apiValue ties each page's
        // remembered state to its period rather than its index.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
            flingBehavior = PagerDefaults.flingBehavior(
                state = pagerState,
                pagerSnapDistance = PagerSnapDistance.atMost(1)
            ),
            key = { page -> periods[page].apiValue }
        ) { page ->
            when (val period = periods[page]) {
                // The Day page reads the list state. Every other period gets its own slice from
                // stateFor, and its arrows step only that same period.
                SleepPeriodReportContract.Period.Day -> DayReportPage(
                    state = dayState,
                    topPadding = tabHeight,
                    onItemClick = onItemClick
                )

                else -> PeriodReportPage(
                    state = periodState.stateFor(period),
                    topPadding = tabHeight,
                    onPrevious = { periodViewModel.previousPeriod(period) },
                    onNext = { periodViewModel.nextPeriod(period) }
                )
            }
        }

        // Drawn after the pager inside the Box, so the header and tabs sit on top of the page
        // content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
        ) {
            SleepReportHeaderSection(
                title = "睡眠报告",
                onBack = onBack
            )
            Spacer(Modifier.height(spacing.sm))
            SleepReportPeriodTabs(
                periods = periods,
                pagerState = pagerState,
                onSelect = { period ->
                    val targetPage = periods.indexOf(period)
                    if (targetPage >= 0 && targetPage != pagerState.currentPage) {
                        periodViewModel.prefetchPeriod(period)
                        // animateScrollToPage suspends, so it runs in the composition's scope,
                        // which is cancelled when the screen leaves composition.
                        scope.launch {
                            pagerState.animateScrollToPage(
                                targetPage,
                                animationSpec = tween(REPORT_PERIOD_PAGER_ANIMATION_MS)
                            )
                        }
                    }
                }
            )
        }
    }
}

@Composable
internal fun DayReportPage(
    state: SleepReportListUiState,
    topPadding: androidx.compose.ui.unit.Dp,
    onItemClick: (Long) -> Unit
) {
    val spacing = LocalSleepSpacing.current

    // Loading is checked first, so an empty list that is still loading shows the spinner rather
    // than the empty state.
    when {
        state.isLoading -> SleepReportLoadingPage()

        state.reports.isEmpty() -> PageStateOverlay(
            state = EmptyStateUi(
                iconRes = AppIcons.noData,
                title = "暂无睡眠报告",
                desc = "完成一次睡眠记录后会在这里展示"
            ),
            titleColor = SleepReportColors.TextStrong,
            descColor = SleepReportColors.TextWeak
        )

        else -> {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(top = topPadding),
                contentPadding = PaddingValues(horizontal = spacing.pageHorizontal, vertical = spacing.md),
                verticalArrangement = Arrangement.spacedBy(spacing.md)
            ) {
                // A fixed string key keeps the title item apart from report items, which are keyed
                // by their Long ids.
                item(key = "list_title") {
                    SleepReportListTitle(
                        monthTitle = buildMonthTitle(state.reports),
                        spacing = spacing
                    )
                }
                // Items are keyed by report id so they keep their identity when the list changes.
                // LazyColumn requires these keys to be unique.
                items(
                    items = state.reports,
                    key = { it.id }
                ) { report ->
                    SleepReportListItem(report = report, onClick = { onItemClick(report.id) })
                }
            }
        }
    }
}

@Composable
internal fun PeriodReportPage(
    state: SleepPeriodReportContract.UiState,
    topPadding: androidx.compose.ui.unit.Dp,
    onPrevious: () -> Unit,
    onNext: () -> Unit
) {
    val spacing = LocalSleepSpacing.current

    // While loading, the early return skips the content entirely. The spinner is the same one the
    // Day page uses.
    if (state.isLoading) {
        SleepReportLoadingPage()
        return
    }

    SleepPeriodReportContent(
        state,
        onPrevious,
        onNext,
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(top = topPadding),
        contentPadding = PaddingValues(horizontal = spacing.pageHorizontal, vertical = spacing.md)
    )
}

// Month title above the day report list.
@Composable
private fun SleepReportListTitle(
    monthTitle: String,
    spacing: SleepSpacing
) {
    Text(
        text = monthTitle,
        style = MaterialTheme.typography.labelLarge,
        color = SleepReportColors.TextWeak,
        modifier = Modifier.padding(horizontal = spacing.xxs, vertical = spacing.xxs)
    )
}

/**
 * Only safe-drawing insets are applied here, not the header height, so the spinner centers in the
 * whole page.
 */
@Composable
private fun SleepReportLoadingPage() {
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = SleepReportColors.PrimaryLight)
    }
}

@Composable
internal fun SleepReportListItem(
    report: SleepReportEntity,
    onClick: () -> Unit
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    // The comparison ignores case, so any casing of NAP picks the nap icon. Every other mode gets
    // the moon icon.
    val isNap = remember(report.mode) { report.mode.equals("NAP", ignoreCase = true) }
    // Each remember lists exactly the fields its formatter reads, so the text is rebuilt only when
    // one of those fields changes.
    val dateStr = remember(report.localSleepDate, report.wokeUpAtMillis, report.timezone) {
        formatReportDateWithWeek(report)
    }
    val timeRange = remember(report.fellAsleepAtMillis, report.wokeUpAtMillis, report.timezone) {
        "${formatHm(report.fellAsleepAtMillis, report.timezone)} - ${formatHm(report.wokeUpAtMillis, report.timezone)}"
    }
    // The value and the unit are computed separately. Both clamp negative minutes to 0 and use the
    // same 60-minute threshold.
    val durationStr = remember(report.durationMinutes) { buildDurationValue(report.durationMinutes) }
    val durationUnit = remember(report.durationMinutes) { buildDurationUnit(report.durationMinutes) }

    val cardShape = RoundedCornerShape(radii.md)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(
                brush = Brush.horizontalGradient(
                    listOf(SleepReportColors.ListCardStart, SleepReportColors.ListCardEnd)
                ),
                shape = cardShape
            )
            .sleepNoRippleClickable(onClick = onClick)
            .padding(horizontal = spacing.lg, vertical = spacing.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The corner radius (20dp) is more than half the 38dp size, so the well draws as a circle.
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(SleepReportColors.IconWell),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                resId = if (isNap) AppIcons.reportNap else AppIcons.reportSleepMoon,
                contentDescription = if (isNap) "小憩" else "睡眠",
                size = if (isNap) 25.dp else 23.dp,
                tint = if (isNap) SleepReportColors.StageLight else SleepReportColors.PrimaryMuted
            )
        }
        Spacer(Modifier.width(spacing.md))
        // weight(1f) gives the date column all leftover width, pushing the duration to the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = dateStr,
                style = MaterialTheme.typography.bodyMedium,
                color = SleepReportColors.TextStrong
            )
            Spacer(Modifier.height(spacing.xs))
            Text(
                text = timeRange,
                style = MaterialTheme.typography.bodySmall,
                color = SleepReportColors.TextWeak
            )
        }
        // Bottom alignment lines up the small unit text with the base of the larger number.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = durationStr,
                style = MaterialTheme.typography.titleSmall,
                color = SleepReportColors.TextStrong
            )
            Spacer(Modifier.width(spacing.xxs))
            Text(
                text = durationUnit,
                style = MaterialTheme.typography.bodySmall,
                color = SleepReportColors.TextBody
            )
        }
    }
}

/**
 * Picks the report with the greatest wokeUpAtMillis, not the first in the list. Its date comes
 * from localSleepDate when that parses as an ISO date after trimming. Otherwise it uses the
 * wake-up date in the report's time zone, and with no reports it uses today. The year is prefixed
 * only when it differs from the current year, so a report from last year shows year and month, and
 * one from this year shows the month alone.
 */
internal fun buildMonthTitle(reports: List<SleepReportEntity>): String {
    val latest = reports.maxByOrNull { it.wokeUpAtMillis }
    val latestDate = latest
        ?.localSleepDate
        ?.let { raw -> runCatching { LocalDate.parse(raw.trim()) }.getOrNull() }
        ?: latest?.let { reportLocalDate(it.wokeUpAtMillis, it.timezone) }
        ?: LocalDate.now()
    val today = LocalDate.now()
    return if (latestDate.year == today.year) {
        "${latestDate.monthValue}月"
    } else {
        "${latestDate.year}年${latestDate.monthValue}月"
    }
}

/**
 * Uses the same fallback as buildMonthTitle. The pattern gives month, day and the full weekday
 * name in the default locale.
 */
private fun formatReportDateWithWeek(report: SleepReportEntity): String {
    return runCatching {
        LocalDate.parse(report.localSleepDate.trim())
    }.getOrElse {
        reportLocalDate(report.wokeUpAtMillis, report.timezone)
    }.format(DateTimeFormatter.ofPattern("M月d日 EEEE", Locale.getDefault()))
}

/**
 * An unknown or malformed zone id falls back to the system zone instead of throwing. The output is
 * 24-hour time with two-digit hours and minutes.
 */
private fun formatHm(timeMillis: Long, timezone: String): String {
    val zoneId = runCatching { ZoneId.of(timezone) }.getOrElse { ZoneId.systemDefault() }
    return Instant.ofEpochMilli(timeMillis)
        .atZone(zoneId)
        .format(DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()))
}

/**
 * Shared fallback for the date helpers: a bad zone id means the date is taken in the system zone.
 */
private fun reportLocalDate(millis: Long, timezone: String): LocalDate {
    val zoneId = runCatching { ZoneId.of(timezone) }.getOrElse { ZoneId.systemDefault() }
    return Instant.ofEpochMilli(millis).atZone(zoneId).toLocalDate()
}

/**
 * Below 60 minutes the value is whole minutes; from 60 up it is hours with one decimal. For
 * example, 59 gives "59", 90 gives "1.5" and -5 gives "0". The decimal separator follows the
 * default locale.
 */
private fun buildDurationValue(minutes: Int): String {
    val safeMins = minutes.coerceAtLeast(0)
    return if (safeMins < 60) safeMins.toString()
    else String.format(Locale.getDefault(), "%.1f", safeMins / 60f)
}

/**
 * The threshold must match buildDurationValue so the number and its unit agree. For example, 60
 * minutes gives "1.0" with the hour unit.
 */
private fun buildDurationUnit(minutes: Int): String {
    return if (minutes.coerceAtLeast(0) < 60) "分钟" else "小时"
}
