/*
 * Derives VIP access from the user session, which requires being both logged in and VIP. It stores
 * the result on the view model for AudiosForMentorCollector to read and recomputes the lock flag
 * on the tracks already shown.
 */
package com.jalvirix.rumian.feature.meditation

import com.jalvirix.rumian.core.network.UserSession

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class VipAccessCollector(
    private val viewModel: MeditationDetailViewModel,
) : FlowCollector<UserSession> {
    override suspend fun emit(value: UserSession) {
        val hasVipAccess = value.isLoggedIn && value.isVip
        // Returns early when access is unchanged, so repeated session emissions don't rewrite the
        // track list.
        if (viewModel.hasVipAccess == hasVipAccess) {
            return
        }
        viewModel.hasVipAccess = hasVipAccess
        viewModel._uiState.update { state ->
            state.copy(
                tracks = state.tracks.map { track ->
                    track.copy(locked = track.isVipOnly && !viewModel.hasVipAccess)
                },
            )
        }

    }

}
