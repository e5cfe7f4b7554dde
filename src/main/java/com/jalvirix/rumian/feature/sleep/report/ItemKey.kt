/*
 * Adapts a per-report key function to the index-based key that lazy lists call.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepReportEntity

// 按下标取出条目, 再求其 key
class ItemKey(
    private val key: (SleepReportEntity) -> Any,
    private val items: List<SleepReportEntity>,
) : (@Suppress("UNUSED_PARAMETER") Int) -> Any {
    /**
     * Compose requires every returned key to be unique among items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
