package com.jalvirix.rumian.feature.home

/**
 * Private at top level, so only code inside this file can use it.
 */
private data class Grain(
    val x: Float,
    val y: Float,
    val size: Float,
    val alpha: Float,
)
