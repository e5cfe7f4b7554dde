package com.jalvirix.rumian.data.repository.report.engine

/** 一次夜晚的记录窗口及其睡眠区间。 */
data class SleepWindow(
    val recordStartMillis: Long,
    val recordEndMillis: Long,
    val sleepStartMillis: Long,
    val sleepEndMillis: Long,
    val confidence: Float,
    val sleepOnsetDetected: Boolean
)
