package com.jalvirix.rumian.core.ui.components

import androidx.compose.ui.graphics.Color

/**
 * default() gives the standard colours; screens build their own for day and night.
 */
data class MeridiemTimeWheelPickerColors(
    val containerColor: Color,
    val selectionBackgroundColor: Color,
    val selectedTextColor: Color,
    val unselectedTextColor: Color
) {
    companion object {
        /**
         * Transparent backgrounds let whatever lies beneath the picker show through.
         */
        fun default(): MeridiemTimeWheelPickerColors = MeridiemTimeWheelPickerColors(
            containerColor = Color.Transparent,
            selectionBackgroundColor = Color.Transparent,
            selectedTextColor = Color(0xFF111111),
            unselectedTextColor = Color(0xFF8E8E93)
        )
    }
}
