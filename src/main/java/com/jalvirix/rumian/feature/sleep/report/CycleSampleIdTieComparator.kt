/*
 * Orders monitor samples by a supplied comparator first and, only when it reports a tie, by
 * ascending sample id, so equal keys get a fixed order.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity

private class CycleSampleIdTieComparator(
    private val thenBy: Comparator<SleepMonitorSampleEntity>,
) : Comparator<SleepMonitorSampleEntity> {
    override fun compare(
        a: SleepMonitorSampleEntity,
        b: SleepMonitorSampleEntity,
    ): Int {
        val c = thenBy.compare(a, b)
        if (c != 0) return c
        return compareValues(a.id, b.id)
    }
}
