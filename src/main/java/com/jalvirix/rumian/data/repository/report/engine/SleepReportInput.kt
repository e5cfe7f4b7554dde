/*
 * Bundles the data a sleep report is built from: the session, the session before it if there is
 * one, monitor samples, audio events, monitoring gaps and a current time.
 */
package com.jalvirix.rumian.data.repository.report.engine

import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity

data class SleepReportInput(
    val session: SleepSessionEntity,
    val previousSession: SleepSessionEntity?,
    val samples: List<SleepMonitorSampleEntity>,
    val audioEvents: List<SleepAudioEventEntity>,
    val gaps: List<SleepMonitorGapEntity> = emptyList(),
    val nowMillis: Long = System.currentTimeMillis()
)
