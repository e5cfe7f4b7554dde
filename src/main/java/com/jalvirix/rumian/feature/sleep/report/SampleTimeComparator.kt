/*
 * Compares monitor samples by ascending sampleTimeMillis with no tie breaker, so equal timestamps
 * compare as zero.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity

private class SampleTimeComparator : Comparator<SleepMonitorSampleEntity> {
    override fun compare(a: SleepMonitorSampleEntity, b: SleepMonitorSampleEntity): Int = compareValues(a.sampleTimeMillis, b.sampleTimeMillis)
}
