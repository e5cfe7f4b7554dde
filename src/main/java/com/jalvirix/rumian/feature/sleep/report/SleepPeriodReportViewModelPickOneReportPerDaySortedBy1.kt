/*
 * Picks one report per day, with days taken from sleepSessionDate of wokeUpAtMillis and sorted.
 * The highest durationMinutes wins, ties go to the later wake time, and empty input gives an empty
 * list.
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
