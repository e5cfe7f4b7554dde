/*
 * Refreshes the episode timer's remaining-time estimate from a playback state, using the manager's
 * estimator, and passes the seconds, the estimated flag and the content id to the timer manager.
 */
package com.jalvirix.rumian.capability.playback.manager

import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState

internal class EpisodeTimerEstimateUpdater(
    private val impl: AudioPlaybackManagerImpl
) {
    fun update(state: PlaybackUiState) {
        val currentTimer: TimerUiState = impl.timerManager.state.value
        // Any timer without isEpisodeTimer set is left untouched.
        if (!currentTimer.isEpisodeTimer) return
        val estimate = impl.estimateEpisodeRemainingTime(state, currentTimer.remainingEpisodes)
        impl.timerManager.updateEpisodeTimerEstimate(
            estimate.seconds,
            estimate.isEstimated,
            state.contentId
        )
    }
}
