/*
 * Five minutes, held in milliseconds and as whole minutes.
 */
package com.jalvirix.rumian.data.repository.report

private const val MIN_SLEEP_REPORT_MONITOR_DURATION_MS = 5 * 60_000L
const val MIN_SLEEP_REPORT_MONITOR_MINUTES: Int = (MIN_SLEEP_REPORT_MONITOR_DURATION_MS / 60_000L).toInt()
