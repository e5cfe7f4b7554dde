/*
 * A private suspend extension on SleepPeriodReportViewModel that builds the period screen's
 * UiState by passing the period, anchor time, range and reports unchanged to
 * buildUiStateFromReports.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.Period
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportContract.UiState
import com.jalvirix.rumian.feature.sleep.report.SleepPeriodReportViewModel.PeriodRange

private suspend fun SleepPeriodReportViewModel.buildUiState(
    period: Period,
    anchorMillis: Long,
    range: PeriodRange,
    reports: List<SleepReportEntity>,
): UiState = buildUiStateFromReports(period, anchorMillis, range, reports)
