/*
 * Interruption prompt content, keyed by sessionId so repeated checks keep the same prompt.
 */
package com.jalvirix.rumian.app

data class SleepRecordInterruptionPromptUi(
    val sessionId: Long,
    val title: String = "记录睡眠中断",
    val message: String,
)
