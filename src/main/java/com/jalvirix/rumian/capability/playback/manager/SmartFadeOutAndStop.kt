/*
 * Stops content and white noise in parallel with the same fade duration. The scope extension
 * launches two child coroutines, each reaching one controller through the coordinator, and returns
 * only the white-noise job.
 */
package com.jalvirix.rumian.capability.playback.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Coordinator 智能淡出并停止所有播放器。
 *
 * 功能：
 * - 并行：content + whiteNoiseController
 * - 通过 coordinator 引用访问内容控制器和白噪控制器的 fadeOutAndStop / stopAll
 *
 * 入参：
 * - safeDuration: 目标淡出时长（毫秒）
 *
 * 注意：
 * - 自身不等待子协程结束；返回白噪停止的 Job
 */
internal suspend fun fadeOutContentAndStop(
    coordinator: PlaybackCoordinatorImpl,
    safeDuration: Long
) {
    coordinator.contentController.fadeOutAndStop(safeDuration)
}

internal suspend fun stopWhiteNoiseAll(
    coordinator: PlaybackCoordinatorImpl,
    safeDuration: Long
) {
    coordinator.whiteNoiseController.stopAll(safeDuration)
}

internal fun CoroutineScope.launchSmartFadeOutAndStop(
    coordinator: PlaybackCoordinatorImpl,
    safeDuration: Long
): Job {
    // 启动子协程并行停止
    launch { fadeOutContentAndStop(coordinator, safeDuration) }
    // Joining this job waits for the white noise only. The content fade keeps running on its own
    // but stays a child of the same scope.
    return launch { stopWhiteNoiseAll(coordinator, safeDuration) }
}
