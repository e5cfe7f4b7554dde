/*
 * Compares monitor samples purely by ascending sampleTimeMillis; ties return zero and no secondary
 * key is consulted.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity

private class ProjectSamplesTimeComparator : Comparator<SleepMonitorSampleEntity> {
    override fun compare(a: SleepMonitorSampleEntity, b: SleepMonitorSampleEntity): Int = compareValues(a.sampleTimeMillis, b.sampleTimeMillis)
}
