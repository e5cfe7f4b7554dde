/*
 * Replays a user mix from history through the mix launcher.
 */
package com.jalvirix.rumian.feature.history

internal suspend fun PlayHistoryViewModel.launchUserMix(id: Long) {
    mixPlaybackLauncher.launchUserMix(id)
}
