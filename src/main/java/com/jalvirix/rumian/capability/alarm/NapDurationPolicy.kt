/*
 * Clamps nap minutes to 5..120 and turns null into 20; for example, 3 becomes 5.
 */
package com.jalvirix.rumian.capability.alarm

object NapDurationPolicy {
    const val DEFAULT_MINUTES = 20
    const val MIN_MINUTES = 5
    const val MAX_MINUTES = 120

    fun sanitize(minutes: Int?): Int =
        (minutes ?: DEFAULT_MINUTES).coerceIn(MIN_MINUTES, MAX_MINUTES)
}
