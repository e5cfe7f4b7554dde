/*
 * Groups reports by the sleepSessionDate of their wake time and returns one per day in ascending
 * key order. For example, two 420-minute reports yield the one that woke later.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepReportEntity

private fun pickOneReportPerDay(reports: List<SleepReportEntity>): List<SleepReportEntity> =
    reports
        .groupBy { report -> sleepSessionDate(report.wokeUpAtMillis) }
        .toSortedMap()
        .map { (_, dayReports) ->
            dayReports.sortedBy { report -> report.wokeUpAtMillis }
                .maxWithOrNull(compareBy<SleepReportEntity> { report -> report.durationMinutes }.thenBy { report -> report.wokeUpAtMillis })
                ?: dayReports.last()
        }
