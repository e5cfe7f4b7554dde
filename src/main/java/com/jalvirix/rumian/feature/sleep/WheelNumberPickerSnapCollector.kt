/*
 * Collects a Boolean flow for the number wheel. On each false it snaps the nearest row to the
 * center and reports the mapped value if it differs from currentValue.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

private class WheelNumberPickerSnapCollector<T>(
    private val currentValue: Int,
    private val onValueChange: (Int) -> Unit,
    private val listState: LazyListState,
    private val range: IntRange,
    private val baseIndex: Int,
    private val valuesCount: Int,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // True emissions are ignored, and work happens only on false.
        if (value) return
        val centerIndex = snapNearestItemToCenter(listState) ?: return
        // The snapped index is clamped into 0..9999 before it is mapped to a value.
        val normalizedIndex = centerIndex.coerceIn(0, 9999)
        val newValue = indexToValue(range, baseIndex, valuesCount, normalizedIndex)
        // currentValue is fixed when the collector is built, so an unchanged value is not
        // reported.
        if (newValue != currentValue) {
            onValueChange(newValue)
        }
    }
}
