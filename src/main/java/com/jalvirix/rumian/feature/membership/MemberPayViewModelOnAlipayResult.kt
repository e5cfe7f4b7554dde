/*
 * Emits a payment-failure toast that appends the memo after a full-width colon only when the memo
 * is non-blank.
 */
package com.jalvirix.rumian.feature.membership

internal suspend fun MemberPayViewModel.showPayFailToast(memo: String) {
    val plainMessage = memo.takeIf { it.isNotBlank() }?.let { "：$it" }.orEmpty()
    _uiEvent.emit(MemberPayViewModel.UiEvent.ShowToast("支付失败$plainMessage"))
}
