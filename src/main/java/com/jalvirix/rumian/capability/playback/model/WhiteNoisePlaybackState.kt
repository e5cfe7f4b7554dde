package com.jalvirix.rumian.capability.playback.model

// 播放状态快照
data class WhiteNoisePlaybackState(
    val tracks: List<WhiteNoiseTrack> = emptyList(),
    val backgroundSoundId: Long? = null,
    val mixPlayEnabled: Boolean = false,
    val mixPlayTotalMs: Long = 1800000,  // 默认30分钟
    val mixPlayRemainingMs: Long = 1800000
)
