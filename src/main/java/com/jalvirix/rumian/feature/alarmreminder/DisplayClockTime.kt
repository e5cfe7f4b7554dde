/*
 * Pairs a formatted time string with a separate period string.
 */
package com.jalvirix.rumian.feature.alarmreminder

private data class DisplayClockTime(
    val time: String,
    val period: String
)
