/*
 * Fixed breathing colors: two accents, a dark session background and white text.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.compose.ui.graphics.Color

internal object BreathingVisualColors {
    val defaultAccent = Color(0xFFAEDFFF)
    val sessionFallbackAccent = Color(0xFFE9D6C9)
    val sessionBase = Color(0xFF05070B)
    val sessionText = Color.White
}
