/*
 * Formats a second count as whole minutes, rounded up; null, zero or negative input gives an empty
 * string.
 */
package com.jalvirix.rumian.core.common.formatter

object DurationFormatter {
    fun minutesLabel(seconds: Int?): String {
        val s = seconds ?: return ""
        if (s <= 0) return ""
        val mins = (s + 59) / 60
        return "${mins}分钟"
    }
}
