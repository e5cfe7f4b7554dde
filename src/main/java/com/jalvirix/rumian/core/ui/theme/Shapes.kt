/*
 * Maps the Material 3 shape scale onto the app's radius tokens, with extraLarge using the sheet
 * radius.
 */
package com.jalvirix.rumian.core.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

val SleepShapes = Shapes(
    extraSmall = RoundedCornerShape(SleepRadiiDefaults.Xs),
    small = RoundedCornerShape(SleepRadiiDefaults.Sm),
    medium = RoundedCornerShape(SleepRadiiDefaults.Md),
    large = RoundedCornerShape(SleepRadiiDefaults.Lg),
    extraLarge = RoundedCornerShape(SleepRadiiDefaults.Sheet),
)
