/*
 * Turns each index emitted upstream into the element at that position of items and emits it
 * downstream; an out-of-range index throws.
 */
package com.jalvirix.rumian.core.ui.components

import kotlinx.coroutines.flow.FlowCollector

internal class MappedItemCollector<T>(
    private val downstream: FlowCollector<T>,
    private val items: List<T>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        downstream.emit(items[value])
    }
}
