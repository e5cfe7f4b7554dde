/*
 * Holds one report and the callback, so a click needs no arguments.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepReportEntity

// 列表条目点击: 以报告 id 回调
internal class SleepReportItemClick(
    private val onItemClick: (Long) -> Unit,
    private val report: SleepReportEntity,
) : () -> Unit {
    /**
     * Reads report.id at click time.
     */
    override fun invoke(): Unit = onItemClick(report.id)
}
