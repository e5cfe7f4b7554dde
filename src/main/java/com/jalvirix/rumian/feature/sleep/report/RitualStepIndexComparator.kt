/*
 * Orders ritual records by ascending stepIndex alone, so records with the same index compare as
 * equal.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity

private class RitualStepIndexComparator : Comparator<SleepRitualRecordEntity> {
    override fun compare(a: SleepRitualRecordEntity, b: SleepRitualRecordEntity): Int = compareValues(a.stepIndex, b.stepIndex)
}
