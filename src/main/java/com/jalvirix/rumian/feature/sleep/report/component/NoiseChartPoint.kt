/*
 * One chart point: float coordinates plus its integer decibel value.
 */
package com.jalvirix.rumian.feature.sleep.report.component

internal data class NoiseChartPoint(
    val x: Float,
    val y: Float,
    val dbValue: Int,
)
