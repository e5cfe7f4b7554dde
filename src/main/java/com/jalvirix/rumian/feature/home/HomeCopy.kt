package com.jalvirix.rumian.feature.home

/**
 * Private at top level, so it is visible only within this file.
 */
private data class HomeCopy(
    val heroTitle: String,
    val ctaText: String,
    val ctaMini: MiniItem,
)
