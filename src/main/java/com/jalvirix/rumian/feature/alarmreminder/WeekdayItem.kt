/*
 * Pairs a display label with an integer bit, visible only here.
 */
package com.jalvirix.rumian.feature.alarmreminder

private data class WeekdayItem(
    val label: String,
    val bit: Int
)
