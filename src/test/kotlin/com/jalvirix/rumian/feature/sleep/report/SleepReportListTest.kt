/*
 * Checks the sleep report list and the week and month pages using nights written straight into the
 * local database, so no server round trip is involved. night() inserts one session and its full
 * report for a chosen wake-up time; the tests then read SleepReportListViewModel for day ordering
 * and SleepPeriodReportViewModel for averages. The period view model has to be anchored on a
 * report id and reach a new anchorMillis before prefetch or period paging can give results. The
 * second test runs the week page under a locale that writes non-ASCII digits.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.Period
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.viewModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SleepReportListTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Lazy, so the database is only built inside a test body, after the rule chain has launched
     * the app.
     */
    private val db by lazy { DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext()) }

    /** A full, trend-worthy night of seven hours that ended at [wokeUp]. */
    private fun night(wokeUp: Long, score: Int) = runBlocking {
        // Seven hours is 25,200,000 ms, which matches durationMinutes = 420; the report's 400
        // asleep plus 20 to fall asleep make up the same 420.
        val start = wokeUp - 7 * 3_600_000L
        val sessionId = db.sleepSessionDao().insert(
            SleepSessionEntity(startTimeMillis = start, endTimeMillis = wokeUp, durationMinutes = 420, mode = "SLEEP", alarmEnabled = false),
        )
        // localSleepDate is the wake-up day in the device zone, so a 2026-12-09 07:00 wake-up
        // files the night under "2026-12-09".
        db.sleepReportDao().insert(
            SleepReportEntity(
                sessionId = sessionId, score = score, reportLevel = "FULL", qualityGrade = "HIGH", scoreAvailable = true,
                stableMetricAvailable = true, includeInTrends = true, sleepOnsetDetected = true, summary = "",
                fellAsleepAtMillis = start, wokeUpAtMillis = wokeUp, durationMinutes = 400, recordDurationMinutes = 420,
                fallAsleepMinutes = 20, sleepEfficiency = 95, deepMinutes = 90, lightMinutes = 280, awakeMinutes = 30,
                timezone = ZoneId.systemDefault().id, cloudSyncState = "SYNCED",
                localSleepDate = Instant.ofEpochMilli(wokeUp).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
            ),
        )
    }

    @Test
    fun theListOrdersTheNightsAndTheWeekAndMonthPagesAverageThem() {
        // Two Wednesdays a week apart, in one month.
        val lastNight = LocalDateTime.of(2026, 12, 9, 7, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Exactly seven days earlier, so it lands in the previous week but the same month.
        val lastWeek = LocalDateTime.of(2026, 12, 2, 7, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        night(lastNight, score = 82)
        night(lastWeek, score = 64)

        // The day list: latest night first.
        val list = compose.viewModel<SleepReportListViewModel>()
        compose.awaitTrue { list.uiState.value.reports.size == 2 }
        // Latest night first: 82 (Dec 9) before 64 (Dec 2).
        assertEquals(listOf(82, 64), list.uiState.value.reports.map { it.score })

        // The week and month pages, anchored on the latest report as the list screen does.
        val periods = compose.viewModel<SleepPeriodReportViewModel>()
        // Gives null while a period is loading, so polls on it cannot match a stale value.
        fun averageScore(period: Period) = periods.uiState.value.stateFor(period).takeUnless { it.isLoading }?.averageScore
        // anchorMillis changes only once the anchor report has loaded, which is how the poll below
        // knows it may prefetch.
        val defaultAnchor = periods.uiState.value.anchorMillis
        periods.loadAnchorReport(list.uiState.value.reports.first().id)
        compose.awaitTrue { periods.uiState.value.anchorMillis != defaultAnchor }
        periods.prefetchPeriod(Period.Week)
        periods.prefetchPeriod(Period.Month)
        // The week holds only the 82 night; the month averages both nights, (82 + 64) / 2 = 73.
        compose.awaitTrue { averageScore(Period.Week) == 82 && averageScore(Period.Month) == 73 }
        assertEquals(1, periods.uiState.value.week.recordDays)

        // This week holds only last night; the previous week only the older one, and back again.
        periods.previousPeriod(Period.Week)
        compose.awaitTrue { averageScore(Period.Week) == 64 }
        periods.nextPeriod(Period.Week)
        compose.awaitTrue { averageScore(Period.Week) == 82 }
    }

    @Test
    fun weekDaysFindTheirNightWhenTheDeviceLocaleWritesOtherDigits() {
        night(LocalDateTime.of(2026, 12, 9, 7, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), score = 82)
        val list = compose.viewModel<SleepReportListViewModel>()
        compose.awaitTrue { list.uiState.value.reports.size == 1 }
        val locale = Locale.getDefault()
        // Changed after the list has loaded but before the period view model is taken, so the week
        // page runs entirely under ar-EG digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        try {
            val periods = compose.viewModel<SleepPeriodReportViewModel>()
            val defaultAnchor = periods.uiState.value.anchorMillis
            periods.loadAnchorReport(list.uiState.value.reports.single().id)
            compose.awaitTrue { periods.uiState.value.anchorMillis != defaultAnchor }
            periods.prefetchPeriod(Period.Week)
            compose.awaitTrue { periods.uiState.value.week.let { !it.isLoading && it.recordDays == 1 } }
            // Exactly one week point has data, which means the day key matched despite the
            // locale's digits.
            assertEquals(1, periods.uiState.value.week.points.count { it.hasData })
        } finally {
            // The JVM default locale is global, so it is restored even when an assertion fails.
            Locale.setDefault(locale)
        }
    }
}
