/*
 * Copies the VIP flag, type and expiry from a user session into the payment UI state, keeping the
 * other fields.
 */
package com.jalvirix.rumian.feature.membership

import com.jalvirix.rumian.core.network.UserSession

internal fun MemberPayViewModel.applyUserSession(session: UserSession) {
    _uiState.value = _uiState.value.copy(
        isVip = session.isVip,
        vipType = session.vipType,
        vipExpireTime = session.vipExpireTime
    )
}
