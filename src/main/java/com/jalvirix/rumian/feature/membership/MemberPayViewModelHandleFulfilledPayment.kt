/*
 * Finishes a paid order in three steps. It records VIP details in the session and UI state, or
 * else refetches user info. It then shows a success toast and, after a pause, signals the page to
 * close.
 */
package com.jalvirix.rumian.feature.membership

import com.jalvirix.rumian.core.network.dto.PayOrderStatusVo
import kotlinx.coroutines.delay

internal suspend fun MemberPayViewModel.handleFulfilledPayment(
    result: PayOrderStatusVo,
    wasVip: Boolean
) {
    val resolvedVipType = result.vipType
    val resolvedVipExpireTime = result.vipExpireTime.orEmpty()
    val vipActive = result.vipActive

    // This branch needs both a non-null active flag and a non-blank type. A result with
    // vipActive=false and a type set still lands here and stores non-VIP.
    if (vipActive != null && !resolvedVipType.isNullOrBlank()) {
        userSessionManager.updateVipInfo(
            isVip = vipActive,
            vipType = resolvedVipType,
            vipExpireTime = result.vipExpireTime
        )
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            isVip = vipActive,
            vipExpireTime = resolvedVipExpireTime,
            showPayRetryDialog = false,
            payRetryMessage = ""
        )
    } else {
        // The order result lacks VIP details, so refresh the user info instead
        runCatching { authRepository.fetchCurrentUserInfo() }
        // A failed refetch is swallowed by runCatching, so success is still reported.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            showPayRetryDialog = false,
            payRetryMessage = ""
        )
    }

    _uiEvent.emit(
        MemberPayViewModel.UiEvent.ShowToast(
            buildPaySuccessMessage(
                wasVip = wasVip,
                vipType = resolvedVipType,
                vipExpireTime = result.vipExpireTime
            )
        )
    )
    // The 1200 ms wait lets the toast show before the close event.
    delay(1200)
    _uiEvent.emit(MemberPayViewModel.UiEvent.PaySuccessAndClosePage)
}
