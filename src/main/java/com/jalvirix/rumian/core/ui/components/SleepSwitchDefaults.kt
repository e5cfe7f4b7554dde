/*
 * Holds the default colours SleepSwitch uses for its checked track, unchecked track and thumb.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.ui.graphics.Color

/** [SleepSwitch] 的默认颜色。 */
object SleepSwitchDefaults {
    val CheckedTrackColor: Color = Color(0xFF5A80DB)
    val UncheckedTrackColor: Color = Color.White.copy(alpha = 0.12f)
    val ThumbColor: Color = Color.White
}
