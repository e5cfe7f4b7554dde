/*
 * Signal-quality grades set from coverage and gap length; only HIGH and MEDIUM count toward night
 * trends.
 */
package com.jalvirix.rumian.data.repository.report

enum class SleepReportQuality {
    HIGH, MEDIUM, LOW, INSUFFICIENT;
    fun isTrendEligible(): Boolean = this == HIGH || this == MEDIUM
}
