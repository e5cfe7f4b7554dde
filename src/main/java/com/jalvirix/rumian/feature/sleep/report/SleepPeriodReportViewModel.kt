/*
 * Builds week and month sleep statistics around an anchor date and exposes them through one pager
 * state flow. loadAnchorReport fixes the anchor from a saved report and bumps a generation
 * counter. selectPeriod, prefetchPeriod and the shift methods all go through requestPeriod, which
 * reuses a settled state or a cached state keyed by period and range start, or else launches a
 * load. A load reads the range's reports on the IO dispatcher and turns them into metrics, chart
 * points and an insight text on the Default dispatcher; the result is published only if its
 * generation and the visible range still match.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.DayPointUi
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.MetricUi
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.PagerUiState
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.Period
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.UiState
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class SleepPeriodReportViewModel @Inject constructor(
    internal val sleepReportRepository: SleepReportRepository,
) : ViewModel() {
    /**
     * Single source of truth for the pager; period sub-states are replaced through copy, so
     * observers always see a whole snapshot.
     */
    private val _uiState = MutableStateFlow(PagerUiState())
    val uiState: StateFlow<PagerUiState> = _uiState.asStateFlow()

    /**
     * Finished states by period and range start, so revisiting a week or month after shifting away
     * skips the repository; emptied whenever the anchor report changes.
     */
    private val periodStateCache = mutableMapOf<PeriodCacheKey, UiState>()
    /**
     * In-flight loads by cache key, holding the generation that started them; a second request for
     * the same key and generation does not launch another coroutine.
     */
    private val loadingRequests = mutableMapOf<PeriodCacheKey, Long>()
    /**
     * Guards against reloading when the same report id is passed again, such as on recomposition.
     */
    private var loadedAnchorReportId: Long? = null

    // Bumped whenever the anchor report changes so results of older loads are discarded.
    private var cacheGeneration: Long = 0L

    /**
     * Resets caches and in-flight markers before the async lookup, so results from the previous
     * anchor can neither be served nor published.
     */
    fun loadAnchorReport(reportId: Long) {
        if (loadedAnchorReportId == reportId) return
        loadedAnchorReportId = reportId
        cacheGeneration += 1L
        periodStateCache.clear()
        loadingRequests.clear()
        val anchorGeneration = cacheGeneration
        viewModelScope.launch {
            val anchorEntity = withContext(Dispatchers.IO) { sleepReportRepository.getReport(reportId) }
            // A newer loadAnchorReport call has started since this one; its anchor wins.
            if (anchorGeneration != cacheGeneration) return@launch
            // The report's local sleep date, read as noon of that day, takes priority; then its
            // wake-up time; then the current time when the report is missing.
            val anchorMillis = anchorEntity?.localSleepDate?.localDateAnchorMillisOrNull()
                ?: anchorEntity?.wokeUpAtMillis
                ?: System.currentTimeMillis()
            // Puts week and month back into loading for the new anchor before any request, so
            // stale numbers from the old anchor are not shown.
            _uiState.value = _uiState.value.resetPeriodStatesForAnchor(anchorMillis)
            val selectedPeriod = _uiState.value.selectedPeriod
            // Only the already selected non-Day period is loaded now; the other one loads when it
            // is selected or prefetched.
            if (selectedPeriod != Period.Day) {
                requestPeriod(selectedPeriod, anchorMillis, showLoading = true)
            }
        }
    }

    /**
     * The request also runs when the period is already selected, which retries a state left with
     * an error.
     */
    fun selectPeriod(period: Period) {
        val current = _uiState.value
        if (current.selectedPeriod != period) {
            _uiState.value = current.copy(selectedPeriod = period)
        }
        if (period != Period.Day) {
            requestPeriod(period, _uiState.value.anchorMillis, showLoading = true)
        }
    }

    /**
     * Loads in the background without replacing the current sub-state with a loading placeholder.
     */
    fun prefetchPeriod(period: Period) {
        if (period == Period.Day) return
        requestPeriod(period, _uiState.value.anchorMillis, showLoading = false)
    }

    fun previousPeriod(period: Period) {
        shiftPeriod(period, delta = -1)
    }

    fun nextPeriod(period: Period) {
        shiftPeriod(period, delta = 1)
    }

    /**
     * Moves the anchor by one week or month, selects that period, and resets both sub-states
     * because both ranges depend on the shared anchor.
     */
    private fun shiftPeriod(period: Period, delta: Int) {
        if (period == Period.Day) return
        val current = _uiState.value
        // For Month, plusMonths clamps the day, so an anchor on the 31st moves to the last day of
        // a shorter month and stays inside it.
        val nextAnchorMillis = shift(current.anchorMillis, period, delta)
        _uiState.value = current
            .copy(selectedPeriod = period)
            .resetPeriodStatesForAnchor(nextAnchorMillis)
        requestPeriod(period, nextAnchorMillis, showLoading = true)
    }

    /**
     * Chooses among three paths: keep the current settled state, publish a cached one, or show
     * loading and launch a load.
     */
    private fun requestPeriod(
        period: Period,
        anchorMillis: Long,
        showLoading: Boolean,
    ) {
        if (period == Period.Day) return
        val range = buildRange(period, anchorMillis)
        val currentState = _uiState.value.stateFor(period)
        // A state counts as settled only when it is not loading, has no error and its anchor falls
        // in the same range; an errored state is always retried.
        if (!currentState.isLoading &&
            currentState.errorMessage == null &&
            isCurrentRange(period, currentState.anchorMillis, range.startMillis)
        ) {
            return
        }

        val cacheKey = PeriodCacheKey(period, range.startMillis)
        // Cached data came from an earlier anchor in the same range, so the anchor is replaced and
        // loading and error flags are cleared.
        periodStateCache[cacheKey]?.let { cachedState ->
            publishPeriodState(
                period = period,
                state = cachedState.copy(
                    period = period,
                    isLoading = false,
                    anchorMillis = anchorMillis,
                    errorMessage = null,
                ),
                rangeStartMillis = range.startMillis,
            )
            return
        }

        // Placed before the in-flight check, so a prefetch that is already running still turns
        // into a visible loading state when the user selects the period.
        if (showLoading) {
            publishPeriodState(
                period = period,
                state = loadingState(period, anchorMillis, range.rangeText),
                rangeStartMillis = range.startMillis,
            )
        }

        val requestGeneration = cacheGeneration
        // Same key and generation already loading; its result will be published when it finishes.
        if (loadingRequests[cacheKey] == requestGeneration) return
        loadingRequests[cacheKey] = requestGeneration
        viewModelScope.launch {
            try {
                val state = buildUiState(period, anchorMillis, range)
                // Results from an older generation are dropped and not cached, because the cache
                // was cleared for a new anchor.
                if (requestGeneration == cacheGeneration) {
                    periodStateCache[cacheKey] = state
                    publishPeriodState(period, state, range.startMillis)
                }
            } catch (error: Throwable) {
                // An error is shown only if this period is still selected and the anchor still
                // points at the failed range; otherwise it is silent and the next request retries.
                val current = _uiState.value
                if (requestGeneration == cacheGeneration &&
                    current.selectedPeriod == period &&
                    isCurrentRange(period, current.anchorMillis, range.startMillis)
                ) {
                    publishPeriodState(
                        period = period,
                        state = UiState(
                            period = period,
                            isLoading = false,
                            anchorMillis = current.anchorMillis,
                            rangeText = range.rangeText,
                            insightText = "统计数据加载失败，请稍后再试。",
                            errorMessage = error.message ?: "统计数据加载失败",
                        ),
                        rangeStartMillis = range.startMillis,
                    )
                }
            } finally {
                // Removes the marker only if it still belongs to this load, so a newer
                // generation's marker for the same key survives.
                if (loadingRequests[cacheKey] == requestGeneration) {
                    loadingRequests.remove(cacheKey)
                }
            }
        }
    }

    /**
     * Drops the state when the anchor has moved to another range since the request, and stamps it
     * with the current anchor so later isCurrentRange checks compare like with like.
     */
    private fun publishPeriodState(
        period: Period,
        state: UiState,
        rangeStartMillis: Long,
    ) {
        val current = _uiState.value
        // Compares range starts rather than anchors, so any anchor within the same week or month
        // accepts the result.
        if (!isCurrentRange(period, current.anchorMillis, rangeStartMillis)) return
        _uiState.value = current.withPeriodState(
            period = period,
            state = state.copy(anchorMillis = current.anchorMillis),
        )
    }

    /**
     * Day is left as it is; only week and month depend on this view model's loads.
     */
    private fun PagerUiState.resetPeriodStatesForAnchor(anchorMillis: Long): PagerUiState {
        return copy(
            anchorMillis = anchorMillis,
            week = loadingState(Period.Week, anchorMillis),
            month = loadingState(Period.Month, anchorMillis),
        )
    }

    /**
     * rangeText defaults to a fresh buildRange, but callers that already built the range pass its
     * text to avoid doing it twice.
     */
    private fun loadingState(
        period: Period,
        anchorMillis: Long,
        rangeText: String = buildRange(period, anchorMillis).rangeText,
    ): UiState {
        return UiState(
            period = period,
            isLoading = true,
            anchorMillis = anchorMillis,
            rangeText = rangeText,
        )
    }

    /**
     * Two anchors share a range when buildRange gives them the same start, for example Monday and
     * Sunday of one week.
     */
    private fun isCurrentRange(
        period: Period,
        anchorMillis: Long,
        rangeStartMillis: Long,
    ): Boolean {
        return buildRange(period, anchorMillis).startMillis == rangeStartMillis
    }

    /**
     * endMillis is exclusive, so the last included millisecond and day key come from endMillis -
     * 1.
     */
    private suspend fun buildUiState(
        period: Period,
        anchorMillis: Long,
        range: PeriodRange,
    ): UiState {
        val reports = withContext(Dispatchers.IO) {
            sleepReportRepository.getReportsForLocalDatePeriod(
                formatLocalDateKey(range.startMillis),
                // endMillis is the start of the next period and the query's range is inclusive.
                formatLocalDateKey(range.endMillis - 1),
                range.startMillis,
                range.endMillis - 1,
            )
        }
        return withContext(Dispatchers.Default) {
            buildUiStateFromReports(
                period = period,
                anchorMillis = anchorMillis,
                range = range,
                reports = reports,
            )
        }
    }

    /**
     * Depends on the repository only through its arguments, but elapsedExpectedDays reads the
     * current date, so the output changes with the day it runs.
     */
    internal fun buildUiStateFromReports(
        period: Period,
        anchorMillis: Long,
        range: PeriodRange,
        reports: List<SleepReportEntity>,
    ): UiState {
        // Nights are reduced to at most one report per day key, so two sessions saved on one date
        // count as a single recorded day.
        val nightReports = reports.filter { it.isEligibleNightTrendReport() }.pickOneReportPerDay()
        val nightCountableNapReports = reports.filter { it.isCountableNapReport() }
        val nightNapAttemptReports = reports.filter { it.isNapAttemptReport() }
        val points = buildPoints(range, nightReports)
        val recordedDays = nightReports.size
        // Days of the range up to today, not the full range length, so a week in progress is
        // judged only on days that have passed.
        val elapsedDays = elapsedExpectedDays(range)

        // Without any eligible night the result carries only nap counts and chart points; the
        // night averages keep their defaults.
        if (nightReports.isEmpty()) {
            val napCount = nightCountableNapReports.size
            val napAttemptCount = nightNapAttemptReports.size
            val averageNapDuration = averageInt(nightCountableNapReports.map { it.durationMinutes })
            val longNapCount = nightCountableNapReports.count { it.durationMinutes >= 90 }
            val emptyMetrics = listOf(
                MetricUi(title = "有效小酣", value = napCount.toString(), unit = "次"),
                MetricUi(title = "小酣尝试", value = napAttemptCount.toString(), unit = "次"),
                MetricUi(title = "平均小酣时长", value = if (napCount > 0) averageNapDuration.toString() else "--", unit = if (napCount > 0) "分钟" else ""),
                MetricUi(title = "长小酣", value = longNapCount.toString(), unit = "次", hint = "90 分钟及以上"),
            )
            return UiState(
                period = period,
                isLoading = false,
                anchorMillis = anchorMillis,
                rangeText = range.rangeText,
                expectedDays = elapsedDays,
                napCount = napCount,
                napAttemptCount = napAttemptCount,
                averageNapMinutes = averageNapDuration,
                longNapCount = longNapCount,
                insightText = if (napCount > 0 || napAttemptCount > 0) {
                    "本周期只有小酣相关记录；有效小酣与小酣尝试已分开统计，不会混入夜间睡眠评分、时长和规律性。"
                } else {
                    if (period == Period.Week) {
                        "本周暂无符合质量要求的完整夜睡报告，继续记录后会生成周趋势。"
                    } else {
                        "本月暂无符合质量要求的完整夜睡报告，继续记录后会生成月度洞察。"
                    }
                },
                metrics = emptyMetrics,
                points = points,
            )
        }

        val averageScore = averageInt(nightReports.map { it.score })
        val averageDuration = averageInt(nightReports.map { it.durationMinutes })
        val stableReports = nightReports.filter { it.hasReliableStableAssessment() }
        // Negative durations count as zero in the total, while averageInt drops them from the
        // averages.
        val totalDuration = nightReports.sumOf { it.durationMinutes.coerceAtLeast(0) }
        val averageEfficiency = averageInt(nightReports.map { it.sleepEfficiency })
        val averageFallAsleep = averageInt(nightReports.map { it.fallAsleepMinutes })
        // Deep sleep is averaged only over nights with a stable assessment; light and awake
        // minutes use every night.
        val averageDeep = averageInt(stableReports.map { it.deepMinutes })
        val averageLight = averageInt(nightReports.map { it.lightMinutes })
        val averageAwake = averageInt(nightReports.map { it.awakeMinutes })
        // Zero noise readings count as missing; with no positive reading the average and the peak
        // are 0.
        val averageNoisePeak = averagePositive(nightReports.map { it.avgNoiseDb })
        val maxNoisePeak = nightReports.map { it.maxNoiseDb }.filter { it > 0 }.maxOrNull() ?: 0
        val phoneUsage = nightReports.sumOf { it.phoneUsageCount.coerceAtLeast(0) }

        // Each report's own timezone is used, so a night recorded while travelling keeps its local
        // clock time.
        val bedTimes = nightReports.map { it.fellAsleepAtMillis.minuteOfDay(it.timezone) }
        val wakeTimes = nightReports.map { it.wokeUpAtMillis.minuteOfDay(it.timezone) }
        val regularityScore = calculateRegularityScore(
            bedMinutes = bedTimes,
            wakeMinutes = wakeTimes,
            reports = nightReports,
        )
        val regularityLevel = regularityLevel(regularityScore, recordedDays)

        // For example 5 recorded nights over 7 elapsed days gives 71.43, shown as 71; elapsed days
        // are kept at least 1 to avoid dividing by zero.
        val coveragePercent = ((recordedDays * 100f) / elapsedDays.coerceAtLeast(1)).roundToInt().coerceIn(0, 100)
        val metrics = listOf(
            MetricUi("平均睡眠时长", formatDurationValue(averageDuration), formatDurationUnit(averageDuration)),
            MetricUi("总睡眠时长", formatDurationValue(totalDuration), formatDurationUnit(totalDuration)),
            MetricUi("平均入睡时间", formatMinuteClock(circularAverageMinutes(bedTimes))),
            MetricUi("平均起床时间", formatMinuteClock(circularAverageMinutes(wakeTimes))),
            MetricUi("平均入睡耗时", averageFallAsleep.toString(), "分钟"),
            MetricUi("平均睡着占比", averageEfficiency.toString(), "%"),
            MetricUi("平均睡眠得分", averageScore.toString(), "分"),
            MetricUi("规律性评级", regularityLevel),
            MetricUi("有效小酣", nightCountableNapReports.size.toString(), "次"),
            MetricUi("小酣尝试", nightNapAttemptReports.size.toString(), "次"),
            MetricUi(
                title = "平均小酣时长",
                value = if (nightCountableNapReports.isNotEmpty()) averageInt(nightCountableNapReports.map { it.durationMinutes }).toString() else "--",
                unit = if (nightCountableNapReports.isNotEmpty()) "分钟" else "",
            ),
            MetricUi(
                title = "长小酣",
                value = nightCountableNapReports.count { it.durationMinutes >= 90 }.toString(),
                unit = "次",
                hint = "90 分钟及以上",
            ),
        )

        val headline = buildInsight(
            recordedDays = recordedDays,
            averageDurationMinutes = averageDuration,
            averageEfficiency = averageEfficiency,
            averageFallAsleepMinutes = averageFallAsleep,
            regularityScore = regularityScore,
            averageScore = averageScore,
            period = period,
        )
        return UiState(
            period = period,
            isLoading = false,
            anchorMillis = anchorMillis,
            rangeText = range.rangeText,
            recordDays = recordedDays,
            expectedDays = elapsedDays,
            coverageRate = coveragePercent,
            averageScore = averageScore,
            averageDurationMinutes = averageDuration,
            totalDurationMinutes = totalDuration,
            averageEfficiency = averageEfficiency,
            averageFallAsleepMinutes = averageFallAsleep,
            averageBedTimeText = formatMinuteClock(circularAverageMinutes(bedTimes)),
            averageWakeTimeText = formatMinuteClock(circularAverageMinutes(wakeTimes)),
            regularityScore = regularityScore,
            regularityLevel = regularityLevel,
            averageDeepMinutes = averageDeep,
            averageLightMinutes = averageLight,
            averageAwakeMinutes = averageAwake,
            averageNoiseDb = averageNoisePeak,
            maxNoiseDb = maxNoisePeak,
            totalPhoneUsageCount = phoneUsage,
            napCount = nightCountableNapReports.size,
            napAttemptCount = nightNapAttemptReports.size,
            averageNapMinutes = averageInt(nightCountableNapReports.map { it.durationMinutes }),
            longNapCount = nightCountableNapReports.count { it.durationMinutes >= 90 },
            insightText = headline,
            metrics = metrics,
            points = points,
        )
    }

    /**
     * Ranges start at local midnight in the device zone: weeks run Monday to Monday, months run
     * from the first to the first of the next month, and the end is exclusive.
     */
    private fun buildRange(period: Period, anchorMillis: Long): PeriodRange {
        val zoneId = ZoneId.systemDefault()
        val anchorDate = Instant.ofEpochMilli(anchorMillis).atZone(zoneId).toLocalDate()
        val start = when (period) {
            // dayOfWeek.value is 1 for Monday, so a Wednesday (3) steps back 2 days.
            Period.Week -> anchorDate.minusDays((anchorDate.dayOfWeek.value - 1).toLong())
            Period.Month -> anchorDate.withDayOfMonth(1)
            Period.Day -> anchorDate
        }
        val end = when (period) {
            Period.Week -> start.plusWeeks(1)
            Period.Month -> start.plusMonths(1)
            Period.Day -> start.plusDays(1)
        }
        // 7 for a week and 28 to 31 for a month; the count of days is taken from dates, so a
        // daylight-saving shift does not change it.
        val dayCount = ChronoUnit.DAYS.between(start, end).toInt()
        val rangeText = "${start.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))} - ${end.minusDays(1).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))}"
        return PeriodRange(
            startMillis = start.atStartOfDay(zoneId).toInstant().toEpochMilli(),
            endMillis = end.atStartOfDay(zoneId).toInstant().toEpochMilli(),
            dayCount = dayCount,
            rangeText = rangeText,
        )
    }

    /**
     * Adds calendar weeks or months in the device zone, keeping the local time of day across
     * offset changes.
     */
    private fun shift(anchorMillis: Long, period: Period, delta: Int): Long {
        val zoneId = ZoneId.systemDefault()
        val anchorDateTime = Instant.ofEpochMilli(anchorMillis).atZone(zoneId)
        val shifted = when (period) {
            Period.Week -> anchorDateTime.plusWeeks(delta.toLong())
            Period.Month -> anchorDateTime.plusMonths(delta.toLong())
            Period.Day -> anchorDateTime.plusDays(delta.toLong())
        }
        return shifted.toInstant().toEpochMilli()
    }

    /**
     * Within each day the longest session wins; ties on duration go to the later wake-up. The
     * result is ordered by wake-up time.
     */
    private fun List<SleepReportEntity>.pickOneReportPerDay(): List<SleepReportEntity> {
        return groupBy { it.savedDayKey() }
            .values
            .map { reports ->
                reports.maxWithOrNull(
                    compareBy<SleepReportEntity> { it.durationMinutes }.thenBy { it.wokeUpAtMillis },
                ) ?: reports.first()
            }
            .sortedBy { it.wokeUpAtMillis }
    }

    /**
     * Emits exactly dayCount points starting at the range start, with a data point where a night
     * report's day key matches and an empty point elsewhere.
     */
    private fun buildPoints(
        range: PeriodRange,
        reports: List<SleepReportEntity>,
    ): List<DayPointUi> {
        val dayMap = reports.associateBy { it.savedDayKey() }
        val calendar = Calendar.getInstance().apply { timeInMillis = range.startMillis }
        val weekdayLabels = listOf("一", "二", "三", "四", "五", "六", "日")
        return buildList {
            repeat(range.dayCount) {
                val dayMillis = calendar.timeInMillis
                val dayKey = formatDayKey(dayMillis)
                val report = dayMap[dayKey]
                // Seven days means a week starting on Monday, so index 0 takes the first weekday
                // label; month points are labelled with the day of the month.
                val label = if (range.dayCount == 7) {
                    weekdayLabels[it]
                } else {
                    calendar.get(Calendar.DAY_OF_MONTH).toString()
                }
                add(
                    report?.let {
                        DayPointUi(
                            dateMillis = dayMillis,
                            label = label,
                            hasData = true,
                            reportId = it.id,
                            score = it.score.coerceIn(0, 100),
                            durationMinutes = it.durationMinutes.coerceAtLeast(0),
                            sleepEfficiency = it.sleepEfficiency.coerceIn(0, 100),
                            fallAsleepMinutes = it.fallAsleepMinutes.coerceAtLeast(0),
                            deepMinutes = it.deepMinutes.coerceAtLeast(0),
                            lightMinutes = it.lightMinutes.coerceAtLeast(0),
                            awakeMinutes = it.awakeMinutes.coerceAtLeast(0),
                            avgNoiseDb = it.avgNoiseDb.coerceIn(0, 120),
                            maxNoiseDb = it.maxNoiseDb.coerceIn(0, 120),
                            phoneUsageCount = it.phoneUsageCount.coerceAtLeast(0),
                            sleepStartMillis = it.fellAsleepAtMillis,
                            sleepEndMillis = it.wokeUpAtMillis,
                        )
                    } ?: DayPointUi(
                        dateMillis = dayMillis,
                        label = label,
                        hasData = false,
                    ),
                )
                // Advances by calendar day, not by 24 hours, so the day keys stay aligned across
                // daylight-saving changes.
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
    }

    /**
     * Returns the first matching message in a fixed order: too few nights, short sleep, irregular
     * timing, low efficiency, slow onset, high score, then a neutral default.
     */
    private fun buildInsight(
        recordedDays: Int,
        averageDurationMinutes: Int,
        averageEfficiency: Int,
        averageFallAsleepMinutes: Int,
        regularityScore: Int,
        averageScore: Int,
        period: Period,
    ): String {
        // Month needs 7 nights and week needs 3; for example 6 nights in a month return the
        // too-few-nights message before any other check.
        val minimumRegularityDays = if (period == Period.Month) 7 else 3
        if (recordedDays < minimumRegularityDays) {
            return "有效夜睡记录不足，当前趋势仅供参考。${minimumRegularityDays} 天以上后，规律性判断会更稳定。"
        }
        if (averageDurationMinutes < 360) {
            return "平均睡眠时长偏短，建议优先保证总睡眠时间。"
        }
        if (regularityScore < 55) {
            return "入睡或起床时间波动较大，建议固定睡前流程和起床时间。"
        }
        if (averageEfficiency < 75) {
            return "记录时间里睡着的占比较低，可结合清醒时段、监测中断和环境声音一起看看原因。"
        }
        if (averageFallAsleepMinutes > 35) {
            return "平均入睡耗时偏长，建议睡前减少强光和手机使用。"
        }
        if (averageScore >= 85) {
            return "最近几晚的整体表现比较稳定，可以继续按相同方式记录，观察变化。"
        }
        return "目前没有看到持续出现的明显问题；继续记录几晚后，再看趋势会更有参考价值。"
    }

    /**
     * Starts at 100 and subtracts capped penalties for spread in bedtime, wake time and duration;
     * fewer than 3 nights score 0.
     */
    private fun calculateRegularityScore(
        bedMinutes: List<Int>,
        wakeMinutes: List<Int>,
        reports: List<SleepReportEntity>,
    ): Int {
        if (reports.size < 3) {
            return 0
        }
        val bedStd = circularStdMinutes(bedMinutes)
        val wakeStd = circularStdMinutes(wakeMinutes)
        val durationStd = reports.map { it.durationMinutes }.std()

        // Each penalty grows linearly and hits its cap at a spread of 180 minutes. For example
        // spreads of 90, 36 and 72 give 20 + 7 + 10, a score of 63.
        val bedPenalty = (bedStd / 180f * 40f).coerceIn(0f, 40f)
        val wakePenalty = (wakeStd / 180f * 35f).coerceIn(0f, 35f)
        val durationPenalty = (durationStd / 180f * 25f).coerceIn(0f, 25f)
        return (100 - (bedPenalty + wakePenalty + durationPenalty).roundToInt()).coerceIn(0, 100)
    }

    /**
     * Fewer than 3 nights always give the insufficient label whatever the score; otherwise
     * thresholds of 85, 70 and 55 pick the tier.
     */
    private fun regularityLevel(score: Int, recordedDays: Int): String {
        if (recordedDays < 3) return "记录不足"
        return when {
            score >= 85 -> "优秀"
            score >= 70 -> "良好"
            score >= 55 -> "一般"
            else -> "较差"
        }
    }

    // Averages clock times on a 24-hour circle so times around midnight average correctly.
    private fun circularAverageMinutes(values: List<Int>): Int {
        if (values.isEmpty()) return 0
        var sumSin = 0.0
        var sumCos = 0.0
        values.forEach { value ->
            val angle = (2.0 * PI * (value.toDouble() / MINUTES_IN_DAY.toDouble()))
            sumSin += sin(angle)
            sumCos += cos(angle)
        }
        // For example 23:30 (1410) and 00:30 (30) cancel in sine and sum in cosine, so the angle
        // is 0 and the result is 00:00 rather than 12:00.
        val mean = atan2(sumSin / values.size, sumCos / values.size)
        val positive = if (mean < 0.0) mean + 2.0 * PI else mean
        return (MINUTES_IN_DAY * (positive / (2.0 * PI))).roundToInt().coerceIn(0, MINUTES_IN_DAY - 1)
    }

    /**
     * Measures each time's shortest distance around the clock to the circular mean, then takes the
     * standard deviation of those distances; 1410 and 30 with mean 0 are both 30 away, giving 0.
     */
    private fun circularStdMinutes(values: List<Int>): Float {
        if (values.size <= 1) return 0f
        val average = circularAverageMinutes(values)
        return values.map { raw ->
            val direct = abs(raw - average)
            minOf(direct, MINUTES_IN_DAY - direct)
        }.std()
    }

    /**
     * Negative values are treated as missing; for example 420, -1 and 400 average to 410. An empty
     * or all-negative list gives 0.
     */
    private fun averageInt(values: List<Int>): Int {
        val filtered = values.filter { it >= 0 }
        if (filtered.isEmpty()) return 0
        return (filtered.sum().toFloat() / filtered.size).roundToInt()
    }

    /**
     * Zero and negative values are treated as missing, and the result is kept within 0 to 120 dB.
     */
    private fun averagePositive(values: List<Int>): Int {
        val filtered = values.filter { it > 0 }
        if (filtered.isEmpty()) return 0
        return (filtered.sum().toFloat() / filtered.size).roundToInt().coerceIn(0, 120)
    }

    /**
     * Population standard deviation (divides by n); a single value or none gives 0.
     */
    private fun List<Int>.std(): Float {
        if (size <= 1) return 0f
        val mean = average()
        return kotlin.math.sqrt(map { (it - mean).pow(2.0) }.average()).toFloat()
    }

    /**
     * An unparseable timezone string falls back to the device zone instead of failing the whole
     * report.
     */
    private fun Long.minuteOfDay(timezone: String): Int {
        val zone = runCatching { ZoneId.of(timezone) }.getOrDefault(ZoneId.systemDefault())
        val local = Instant.ofEpochMilli(this).atZone(zone).toLocalTime()
        return local.hour * 60 + local.minute
    }

    /**
     * For example 1410 becomes 23:30.
     */
    private fun formatMinuteClock(minuteOfDay: Int): String {
        val hour = (minuteOfDay / 60).coerceIn(0, 23)
        val minute = (minuteOfDay % 60).coerceIn(0, 59)
        return String.format("%02d:%02d", hour, minute)
    }

    /**
     * Below an hour it shows whole minutes; from an hour up it shows hours to one decimal in the
     * device locale, so 45 shows as 45 and 450 as 7.5.
     */
    private fun formatDurationValue(minutes: Int): String {
        val safeMinutes = minutes.coerceAtLeast(0)
        return if (safeMinutes < 60) {
            safeMinutes.toString()
        } else {
            String.format(Locale.getDefault(), "%.1f", safeMinutes / 60f)
        }
    }

    private fun formatDurationUnit(minutes: Int): String {
        return if (minutes.coerceAtLeast(0) < 60) "分钟" else "小时"
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared between the dispatcher
     * threads that run these loads.
     */
    private fun formatDayKey(millis: Long): String {
        val formatter = SimpleDateFormat("yyyyMMdd", Locale.US)
        return formatter.format(Date(millis))
    }

    private fun formatLocalDateKey(millis: Long): String {
        // Locale.US keeps ASCII digits in the date key.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return formatter.format(Date(millis))
    }

    /**
     * Noon of the date in the device zone keeps the anchor inside that day even when the offset
     * shifts; text that does not parse gives null.
     */
    private fun String.localDateAnchorMillisOrNull(): Long? {
        return runCatching {
            LocalDate.parse(trim())
                .atTime(12, 0)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        }.getOrNull()
    }

    /**
     * A yyyy-MM-dd sleep date loses its dashes and becomes the 8-digit key; any other value falls
     * back to the wake-up day in the device zone, which buildPoints keys the same way.
     */
    private fun SleepReportEntity.savedDayKey(): String {
        val normalized = localSleepDate.trim().replace("-", "")
        return if (normalized.length == 8 && normalized.all { it.isDigit() }) {
            normalized
        } else {
            formatDayKey(wokeUpAtMillis)
        }
    }

    /**
     * Only complete night sessions with a score, a detected onset, trend inclusion and a high or
     * medium quality grade count as nights.
     */
    private fun SleepReportEntity.isEligibleNightTrendReport(): Boolean {
        return mode.equals("SLEEP", ignoreCase = true) &&
            reportLevel == "FULL" &&
            scoreAvailable &&
            includeInTrends &&
            qualityGrade in setOf("HIGH", "MEDIUM") &&
            sleepOnsetDetected
    }

    private fun SleepReportEntity.isCountableNapReport(): Boolean {
        return mode.equals("NAP", ignoreCase = true) &&
            reportLevel == "BASIC" &&
            recordDurationMinutes >= 20 &&
            sleepOnsetDetected &&
            durationMinutes > 0 &&
            qualityGrade != "INSUFFICIENT"
    }

    /**
     * Covers nap sessions of at least 15 recorded minutes that fail the countable test, so a nap
     * is never counted as both valid and an attempt.
     */
    private fun SleepReportEntity.isNapAttemptReport(): Boolean {
        return mode.equals("NAP", ignoreCase = true) &&
            recordDurationMinutes >= 15 &&
            !isCountableNapReport()
    }

    private fun SleepReportEntity.hasReliableStableAssessment(): Boolean = stableMetricAvailable

    /**
     * Returns 0 for a future range, the full dayCount for a past one, and otherwise days from the
     * start through today inclusive, so today being Wednesday of the week gives 3.
     */
    private fun elapsedExpectedDays(range: PeriodRange): Int {
        val zoneId = ZoneId.systemDefault()
        val startDate = Instant.ofEpochMilli(range.startMillis).atZone(zoneId).toLocalDate()
        val endDate = Instant.ofEpochMilli(range.endMillis).atZone(zoneId).toLocalDate()
        val today = LocalDate.now(zoneId)
        if (today.isBefore(startDate)) return 0
        // today is on or after the exclusive end date, so the whole range has passed.
        if (!today.isBefore(endDate)) return range.dayCount
        return (ChronoUnit.DAYS.between(startDate, today).toInt() + 1).coerceIn(1, range.dayCount)
    }

    private companion object {
        const val MINUTES_IN_DAY = 1440
    }

    /**
     * startMillis and endMillis are local midnights in the device zone and endMillis is exclusive;
     * rangeText shows the first and last included dates.
     */
    internal data class PeriodRange(
        val startMillis: Long,
        val endMillis: Long,
        val dayCount: Int,
        val rangeText: String,
    )

    /**
     * Any anchor inside a given week or month maps to the same key, because only the range start
     * is stored.
     */
    internal data class PeriodCacheKey(
        val period: Period,
        val rangeStartMillis: Long,
    )
}

/**
 * Day key ("yyyyMMdd", device zone) of a session's wake-up time, the same key the view model's
 * formatDayKey gives.
 */
internal fun sleepSessionDate(millis: Long): String =
    SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(millis))
