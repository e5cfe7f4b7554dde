package com.jalvirix.rumian.feature.breathing

import androidx.compose.ui.graphics.Color

/**
 * ARGB values; the leading FF makes each colour fully opaque.
 */
internal object BreathingVisualColors {
    val DefaultAccent = Color(0xFFAEDFFF)
    val SessionFallbackAccent = Color(0xFFE9D6C9)
    val SessionBase = Color(0xFF05070B)
    val SessionText = Color.White
}
