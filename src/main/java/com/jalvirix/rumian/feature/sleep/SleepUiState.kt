/*
 * Immutable state for the sleep screen: the alarm, the launch mode, the nap length, the current
 * content and its cover, the route, ambient noise and motion capture. Every property has a
 * default, so SleepUiState() is a complete value, and any change means building a new instance.
 */
package com.jalvirix.rumian.feature.sleep

import com.jalvirix.rumian.feature.home.SleepLaunchMode

/**
 * The defaults describe a not-yet-loaded screen: the alarm is disabled and shows "--:--", the nap
 * length is 30 minutes, there is no sleep start time, no cover or route, and nothing is playing.
 */
data class SleepUiState(
    val alarmText: String = "--:--",
    val alarmEnabled: Boolean = false,
    val alarmTagText: String = "唤醒你",
    val mode: SleepLaunchMode = SleepLaunchMode.Sleep,
    val alarmHour24: Int = 0,
    val alarmMinute: Int = 0,
    val napMinutes: Int = 30,
    val sleepStartTimeMillis: Long? = null,
    val contentTitle: String = "助眠内容",
    val contentSubtitle: String = "准备中",
    val isPlaying: Boolean = false,
    val contentCoverUrl: String? = null,
    val contentCoverResourceType: String? = null,
    val contentCoverResourceId: Long? = null,
    val contentCoverVersion: Int? = null,
    val isWhiteNoise: Boolean = false,
    val routeType: String? = null,
    val routeId: Long? = null,
    val environmentNoiseDb: Int = 0,
    val environmentNoiseCalibrated: Boolean = false,
    val showEnvironmentNoise: Boolean = false,
    val motionCaptureActive: Boolean = false,
    val motionWakeUpSensor: Boolean = false,
    val motionLevel: Int = 0,
    val motionStatusText: String = "",
)
