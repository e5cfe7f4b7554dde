/*
 * Composition locals that supply the spacing, radius, elevation, icon-size and component-size
 * tokens, each building a default instance when nothing is provided.
 */
package com.jalvirix.rumian.core.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalSleepSpacing = staticCompositionLocalOf { SleepSpacing() }
val LocalSleepRadii = staticCompositionLocalOf { SleepRadii() }
val LocalSleepElevations = staticCompositionLocalOf { SleepElevations() }
val LocalSleepIconSizes = staticCompositionLocalOf { SleepIconSizes() }
val LocalSleepComponentSizes = staticCompositionLocalOf { SleepComponentSizes() }
