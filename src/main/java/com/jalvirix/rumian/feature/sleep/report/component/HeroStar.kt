/*
 * Holds one star's position, radius and opacity as plain floats.
 */
package com.jalvirix.rumian.feature.sleep.report.component

internal data class HeroStar(
    val x: Float,
    val y: Float,
    val radius: Float,
    val alpha: Float,
)
