package com.jalvirix.rumian.feature.sleep.assistant

/** 播放状态快照 */
internal data class PlayingSnapshot(
    val targetType: Int?,
    val targetId: Long?,
    val contentType: Int?,
    val isAnyPlaying: Boolean
)
