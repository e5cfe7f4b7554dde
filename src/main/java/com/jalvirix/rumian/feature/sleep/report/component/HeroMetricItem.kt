/*
 * Display data for one headline metric; value, unit and hint are nullable.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.ui.graphics.Color

internal data class HeroMetricItem(
    val title: String,
    val accent: Color,
    val value: String?,
    val unit: String?,
    val hint: String?,
)
