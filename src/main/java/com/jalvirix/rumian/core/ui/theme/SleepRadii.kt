/*
 * Groups seven immutable corner radii in dp whose defaults all come from SleepRadiiDefaults, so
 * overriding one size keeps the shared defaults for the rest.
 */
package com.jalvirix.rumian.core.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

@Immutable
data class SleepRadii(
    val xs: Dp = SleepRadiiDefaults.Xs,
    val sm: Dp = SleepRadiiDefaults.Sm,
    val md: Dp = SleepRadiiDefaults.Md,
    val lg: Dp = SleepRadiiDefaults.Lg,
    val xl: Dp = SleepRadiiDefaults.Xl,
    val sheet: Dp = SleepRadiiDefaults.Sheet,
    val pill: Dp = SleepRadiiDefaults.Pill
)
