/*
 * Orders ritual records by a supplied comparator first and breaks its ties by ascending
 * startedAtMillis; records equal on both still compare as zero.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity

private class RitualStartedAtTieComparator(
    private val thenBy: Comparator<SleepRitualRecordEntity>,
) : Comparator<SleepRitualRecordEntity> {
    override fun compare(
        a: SleepRitualRecordEntity,
        b: SleepRitualRecordEntity,
    ): Int {
        val c = thenBy.compare(a, b)
        if (c != 0) return c
        return compareValues(a.startedAtMillis, b.startedAtMillis)
    }
}
