package com.jalvirix.rumian.feature.home

/**
 * Carries a single display line.
 */
internal data class SleepEstimateUi(
    val line1: String,
)
