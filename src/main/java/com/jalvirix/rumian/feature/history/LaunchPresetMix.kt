/*
 * Replays a preset mix from history through the mix launcher.
 */
package com.jalvirix.rumian.feature.history

internal suspend fun PlayHistoryViewModel.launchPresetMix(id: Long) {
    mixPlaybackLauncher.launchPresetMix(id)
}
