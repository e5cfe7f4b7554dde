/*
 * Holds private constants for a target type value and an audio-unavailable message.
 */
package com.jalvirix.rumian.feature.home

private const val TARGET_TYPE_COMBINATION_SOUND = 1

private const val MSG_AUDIO_RESOURCE_UNAVAILABLE = "当前音频暂不可用"
