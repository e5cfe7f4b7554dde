/*
 * Reduces reports to one per day, keyed by sleepSessionDate of the wake time and ordered by that
 * key. Each day keeps its longest report, and a tie goes to the later wake-up.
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
