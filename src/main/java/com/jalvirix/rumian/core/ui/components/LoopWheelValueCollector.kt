/*
 * Turns a flow of selected wheel indices into callbacks. The first emission only records its
 * index. Each later one passes circularStepDistance from the last index to onValueTick, stores the
 * new index and hands the item to onSelected. Both Refs hold state shared with the caller.
 */
package com.jalvirix.rumian.core.ui.components

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

private class LoopWheelValueCollector<T>(
    private val items: List<T>,
    private val skipInitialEmission: Ref.BooleanRef,
    private val lastRealIndex: Ref.IntRef,
    private val realSize: Int,
    private val onValueTick: (Int) -> Unit,
    private val onSelected: (T) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The lookup runs before the skip check, so even the first emission needs an index inside
        // items.
        val selected = items[value]
        if (skipInitialEmission.element) {
            skipInitialEmission.element = false
            lastRealIndex.element = value
        } else {
            onValueTick(
                circularStepDistance(
                    lastRealIndex.element,
                    value,
                    realSize,
                )
            )
            lastRealIndex.element = value
            onSelected(selected)
        }
    }
}
