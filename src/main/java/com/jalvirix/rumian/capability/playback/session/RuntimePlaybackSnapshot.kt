/*
 * Immutable snapshot pairing playback-target and active flags with an optional launch request and
 * a target key.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.feature.home.SleepLaunchRequest

internal data class RuntimePlaybackSnapshot(
    val hasPlaybackTarget: Boolean,
    val playbackActive: Boolean,
    val request: SleepLaunchRequest?,
    val targetKey: String
)
