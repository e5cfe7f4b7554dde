/*
 * Derives the Discover UI's VIP flag from the user session.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.core.network.UserSession

import kotlinx.coroutines.flow.update

private fun DiscoverViewModel.updateVipState(
    session: UserSession,
) {
    _uiState.update {
        // VIP needs both a login and the VIP flag, so a logged-out session with isVip true yields
        // false.
        it.copy(
            isVip = session.isLoggedIn && session.isVip
        )
    }
}
