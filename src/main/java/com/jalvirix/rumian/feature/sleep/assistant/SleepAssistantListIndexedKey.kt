/*
 * Turns a key function of index and item into a key lookup by index alone.
 */
package com.jalvirix.rumian.feature.sleep.assistant

private class SleepAssistantListIndexedKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
