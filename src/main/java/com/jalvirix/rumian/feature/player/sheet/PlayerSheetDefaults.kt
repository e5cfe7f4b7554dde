/*
 * Gathers the shared sizes, radii, padding and text sizes for the player bottom sheet.
 */
package com.jalvirix.rumian.feature.player.sheet

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 播放器底部面板的尺寸常量。 */
object PlayerSheetDefaults {
    val CornerRadius = 16.dp
    val HorizontalPadding = 20.dp
    val BottomPadding = 24.dp
    val TopPadding = 10.dp
    val MinHeight = 260.dp
    val TitleFontSize = 16.sp
    val ActionFontSize = 13.sp
    val InnerCardRadius = 16.dp
    val CapsuleRadius = 16.dp
    /**
     * Alpha runs from 0 to 1, so 0.2f gives a scrim that is 20 percent opaque.
     */
    const val ScrimAlpha = 0.2f
}
