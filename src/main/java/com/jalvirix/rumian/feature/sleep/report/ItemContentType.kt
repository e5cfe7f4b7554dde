/*
 * Adapts a per-report contentType function to the index-based form that lazy lists call.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepReportEntity

// 按下标取出条目, 再求其 contentType
class ItemContentType(
    private val contentType: (SleepReportEntity) -> Any?,
    private val items: List<SleepReportEntity>,
) : (@Suppress("UNUSED_PARAMETER") Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
