/*
 * Receives each emitted minutes value and overwrites the coordinator's stored value, so the latest
 * emission wins.
 */
package com.jalvirix.rumian.capability.playback.manager

import kotlinx.coroutines.flow.FlowCollector

/**
 * 收集“背景白噪续播分钟数”设置。
 *
 * 作用：
 * - 将收到的值限制在 0..180 后，保存到 coordinator 的 `_meditationBackgroundContinueMinutes`。
 */
 internal class MeditationMinutesCollector(
     private val coordinator: PlaybackCoordinatorImpl
 ) : FlowCollector<Int> {
     override suspend fun emit(value: Int) {
         // For example, 200 is stored as 180 and -5 as 0.
         coordinator._meditationBackgroundContinueMinutes.value = value.coerceIn(0, 180)
     }
 }
