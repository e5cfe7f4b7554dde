/*
 * Defines the notification renderer: render suspends while building and posting the notification,
 * and clear resets what it remembers between renders.
 */
package com.jalvirix.rumian.capability.playback.service

import androidx.media3.session.MediaSession
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

/**
 * 通知栏渲染器。
 * 只负责根据 [PlaybackUiState] 构建通知并调用 startForeground。
 * [render] 为挂起函数，支持图片异步加载。
 */
interface NotificationRenderer {
    suspend fun render(service: PlaybackService, session: MediaSession, state: PlaybackUiState)
    fun clear()
}
