/*
 * Holds the fixed size and font settings for a wheel-style time picker with a meridiem column. One
 * immutable value carries every setting, and a factory on the companion builds the preset values.
 * Each compact field pairs with a wider normal field, and how a layout picks between them is not
 * decided here.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 带上下午指示的时间选择器外形参数。
 *
 * 所有 Dp / sp 均通过这一份对象集中管理，包含普通布局和紧凑布局的两套宽度。
 */
data class MeridiemTimeWheelPickerDimensions(
    val itemHeight: Dp,
    val cornerRadius: Dp,
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val colonSlotWidth: Dp,
    val compactColonSlotWidth: Dp,
    val numberWheelWidth: Dp,
    val compactNumberWheelWidth: Dp,
    val minNumberWheelWidth: Dp,
    val meridiemWheelWidth: Dp,
    val compactMeridiemWheelWidth: Dp,
    val meridiemGap: Dp,
    val compactMeridiemGap: Dp,
    val minuteTextVisualWidth: Dp,
    val compactMinuteTextVisualWidth: Dp,
    val selectionHeight: Dp,
    val selectionHorizontalPadding: Dp,
    val selectionCornerRadius: Dp,
    val colonOffsetY: Dp,
    val selectedNumberFontSize: TextUnit,
    val unselectedNumberFontSize: TextUnit,
    val selectedMeridiemFontSize: TextUnit,
    val unselectedMeridiemFontSize: TextUnit,
    val colonFontSize: TextUnit,
) {
    companion object {
        /**
         * Builds a new instance on every call, so a caller can change single fields with copy().
         * The compact widths run 4 to 10 dp below their normal pairs, and minNumberWheelWidth (96
         * dp) sits below both number widths (118 and 108). selectionHeight is 58 dp, 16 dp taller
         * than one 42 dp item row. colonFontSize equals the selected number size of 33 sp, and
         * colonOffsetY is a negative value, −2 dp.
         */
        fun default() = MeridiemTimeWheelPickerDimensions(
            itemHeight = 42.dp,
            cornerRadius = 18.dp,
            horizontalPadding = 4.dp,
            verticalPadding = 4.dp,
            colonSlotWidth = 40.dp,
            compactColonSlotWidth = 34.dp,
            numberWheelWidth = 118.dp,
            compactNumberWheelWidth = 108.dp,
            minNumberWheelWidth = 96.dp,
            meridiemWheelWidth = 58.dp,
            compactMeridiemWheelWidth = 54.dp,
            meridiemGap = 8.dp,
            compactMeridiemGap = 6.dp,
            minuteTextVisualWidth = 44.dp,
            compactMinuteTextVisualWidth = 40.dp,
            selectionHeight = 58.dp,
            selectionHorizontalPadding = 42.dp,
            selectionCornerRadius = 18.dp,
            colonOffsetY = (-2).dp,
            selectedNumberFontSize = 33.sp,
            unselectedNumberFontSize = 28.sp,
            selectedMeridiemFontSize = 19.sp,
            unselectedMeridiemFontSize = 15.sp,
            colonFontSize = 33.sp
        )
    }
}
