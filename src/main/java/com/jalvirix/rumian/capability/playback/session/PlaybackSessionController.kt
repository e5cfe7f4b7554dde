package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

/**
 * 播放控制门面
 *
 * 为 UI 层提供统一的播放控制契约。调用方只需关心"播放/暂停/下一个/上一个"语义。
 */
interface PlaybackSessionController {
    /** 恢复播放（内容或白噪音） */
    suspend fun play()

    /** 暂停播放（内容或白噪音） */
    suspend fun pause()

    /** 切换播放/暂停状态 */
    suspend fun togglePlayPause()

    /**
     * 播放下一项
     * @param userInitiated true 时表示用户主动操作
     */
    suspend fun playNext(userInitiated: Boolean = true)

    /** 播放上一项 */
    suspend fun playPrevious()

    /** 跳转到混音指定位置（毫秒） */
    suspend fun seekMixPosition(positionMs: Long)

    /** 是否可以播放下一项 */
    fun canPlayNext(state: PlaybackUiState): Boolean

    /** 是否可以播放上一项 */
    fun canPlayPrevious(state: PlaybackUiState): Boolean
}
