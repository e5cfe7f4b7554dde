/*
 * Wraps an index flow so each collect call builds a new MappedItemCollector, which turns every
 * emitted index into its items element.
 */
package com.jalvirix.rumian.core.ui.components

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedItemFlow<T>(
    private val source: Flow<Int>,
    private val items: List<T>,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        source.collect(
            MappedItemCollector(
                downstream = collector,
                items = items,
            ),
        )
    }
}
