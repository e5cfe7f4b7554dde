/*
 * Pairs a title with body text for a single displayed item.
 */
package com.jalvirix.rumian.feature.sleep.report.component

internal data class PhoneTurnVisualUi(
    val title: String,
    val text: String,
)
