/*
 * Launches a preset or user mix by id and reports full or preview playback.
 */
package com.jalvirix.rumian.capability.playback.launcher

interface MixPlaybackLauncher {
    suspend fun launchPresetMix(id: Long): MixPlaybackLaunchResult
    suspend fun launchUserMix(id: Long): MixPlaybackLaunchResult
}
