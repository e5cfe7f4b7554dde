package com.jalvirix.rumian.feature.home

/**
 * Private to this file; carries a single display line.
 */
private data class SleepEstimateUi(
    val line1: String,
)
