/*
 * Returns null as the content type for any index, after reading that item.
 */
package com.jalvirix.rumian.feature.sleep.assistant

private class SleepAssistantListIndexedType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val it = items[index]
        return null
    }
}
