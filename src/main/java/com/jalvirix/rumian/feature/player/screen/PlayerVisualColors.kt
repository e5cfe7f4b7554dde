/*
 * Fixed player colors: a system bar hint for each background kind, white for content over media,
 * and a fallback accent.
 */
package com.jalvirix.rumian.feature.player.screen

import androidx.compose.ui.graphics.Color

object PlayerVisualColors {
    val GradientSystemBarHint = Color(0xFFF5F9FF)
    val StorySystemBarHint = Color.Black
    val ContentSystemBarHint = Color(0xFF1A1A1A)
    val OnMedia = Color.White
    val FallbackAccent = Color(0xFF6FA3FF)
}
