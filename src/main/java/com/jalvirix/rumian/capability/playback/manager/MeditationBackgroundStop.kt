/*
 * After an optional wait, fades out and clears the background white noise, but only if content is
 * not actually playing and the cached background ID still matches the one passed in. The check and
 * the stop both run under the coordinator's mutex.
 */
package com.jalvirix.rumian.capability.playback.manager

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

/**
 * stopMeditationBackgroundAfter()
 *
 * 功能：
 * - 在指定的冥想背景续播时长到期后，停止背景白噪（500ms 淡出）。
 * - 若此时内容仍在实际播放，或缓存的背景白噪 ID 已变化，则不做处理。
 *
 * 入参：
 * - continueMinutes: 背景续播时长（分钟），<=0 表示不等待、立即检查并停止
 * - backgroundId: 触发本次续播时使用的背景白噪 ID（用于防误停）
 */
internal suspend fun stopMeditationBackgroundAfter(
    coordinator: PlaybackCoordinatorImpl,
    continueMinutes: Int,
    backgroundId: Long
) {
    if (continueMinutes > 0) {
        // Multiplying by a Long literal gives a Long, so 180 minutes becomes 10,800,000 ms.
        delay(continueMinutes * 60_000L)
    }
    coordinator.mutex.withLock {
        val cachedId = coordinator.backgroundIdCache
        if (!coordinator.contentController.isActuallyPlaying() && cachedId != null && cachedId == backgroundId) {
            // Clearing the cache first means a later call with the same ID finds null and does
            // nothing.
            coordinator.backgroundIdCache = null
            coordinator.whiteNoiseController.stopAll(500L)
            coordinator.whiteNoiseController.markBackground(null)
            coordinator.requestStopForegroundIfIdle()
        }
    }
}
