/*
 * Orders monitor samples by ascending sampleTimeMillis only; equal times compare as zero, so their
 * relative order depends on the sort.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity

private class CycleSampleTimeComparator : Comparator<SleepMonitorSampleEntity> {
    override fun compare(a: SleepMonitorSampleEntity, b: SleepMonitorSampleEntity): Int = compareValues(a.sampleTimeMillis, b.sampleTimeMillis)
}
