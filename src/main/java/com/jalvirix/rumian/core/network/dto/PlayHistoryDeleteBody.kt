package com.jalvirix.rumian.core.network.dto

/** 删除播放历史请求体 */
data class PlayHistoryDeleteBody(
    val historyId: Long,
)
