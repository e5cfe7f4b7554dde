/*
 * File-private constants: a target-type code and a user-facing audio-unavailable message.
 */
package com.jalvirix.rumian.feature.topic

private const val TARGET_TYPE_COMBINATION_SOUND = 1

private const val MSG_AUDIO_RESOURCE_UNAVAILABLE = "当前音频暂不可用"
