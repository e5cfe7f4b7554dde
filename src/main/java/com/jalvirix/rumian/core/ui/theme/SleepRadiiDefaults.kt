/*
 * Internal default radii for SleepRadii, rising from 8 to 28 dp, with Pill set far apart at 999
 * dp.
 */
package com.jalvirix.rumian.core.ui.theme

import androidx.compose.ui.unit.dp

internal object SleepRadiiDefaults {
    val Xs = 8.dp
    val Sm = 12.dp
    val Md = 16.dp
    val Lg = 20.dp
    val Xl = 24.dp
    val Sheet = 28.dp
    val Pill = 999.dp
}
