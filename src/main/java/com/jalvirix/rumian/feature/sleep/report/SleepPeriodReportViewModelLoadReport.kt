/*
 * Looks up one sleep report by id through the view model's repository, returning null-typed.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepReportEntity

private suspend fun SleepPeriodReportViewModel.loadReport(reportId: Long): SleepReportEntity? =
    sleepReportRepository.getReport(reportId)
