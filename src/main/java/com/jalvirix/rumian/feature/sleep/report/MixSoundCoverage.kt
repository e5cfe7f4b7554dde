/*
 * Pairs a set of sound ids with a start and end time in milliseconds.
 */
package com.jalvirix.rumian.feature.sleep.report

internal data class MixSoundCoverage(
    val soundIds: Set<Long>,
    val startMillis: Long,
    val endMillis: Long,
)
