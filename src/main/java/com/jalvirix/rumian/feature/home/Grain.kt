/*
 * Holds one grain's position, size and alpha as immutable floats.
 */
package com.jalvirix.rumian.feature.home

internal data class Grain(
    val x: Float,
    val y: Float,
    val size: Float,
    val alpha: Float,
)
