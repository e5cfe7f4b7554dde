/*
 * Recomputes VIP access from the session, where VIP counts only while logged in, and relocks or
 * unlocks VIP-only tracks. It does nothing if the access is unchanged.
 */
package com.jalvirix.rumian.feature.story

import com.jalvirix.rumian.core.network.UserSession
import kotlinx.coroutines.flow.update

suspend fun StoryDetailViewModel.applyVipAccess(session: UserSession) {
    val nextVip = session.isLoggedIn && session.isVip
    if (hasVipAccess == nextVip) return
    hasVipAccess = nextVip
    _uiState.update { state ->
        state.copy(
            tracks = state.tracks.map { t ->
                t.copy(isLocked = t.isVipOnly && !hasVipAccess)
            }
        )
    }
}
