/*
 * One step row: a drawable resource icon with title and time text.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.annotation.DrawableRes

internal data class RitualStepVisualUi(
    @DrawableRes val iconRes: Int,
    val title: String,
    val time: String,
)
