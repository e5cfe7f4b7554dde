package com.jalvirix.rumian.core.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

/**
 * Material 3 bottom sheets and dialogs use extraLarge by default, so extraLarge takes the sheet
 * radius.
 */
val SleepShapes = Shapes(
    extraSmall = RoundedCornerShape(SleepRadiiDefaults.xs),
    small = RoundedCornerShape(SleepRadiiDefaults.sm),
    medium = RoundedCornerShape(SleepRadiiDefaults.md),
    large = RoundedCornerShape(SleepRadiiDefaults.lg),
    extraLarge = RoundedCornerShape(SleepRadiiDefaults.sheet),
)
