/*
 * Holds the membership payment screen's immutable state. View-model extensions replace it through
 * copy(), so plans, the chosen pay method, order data, VIP status and retry-dialog flags change
 * together.
 */
package com.jalvirix.rumian.feature.membership

data class MemberPayUiState(
    val isLoading: Boolean = false,
    val planList: List<MemberPlanUiModel> = emptyList(),
    val selectedPlan: MemberPlanUiModel = MemberPlanUiModel(),
    val selectedPayMethod: MemberPayMethod = MemberPayMethod.ALIPAY,
    val orderNo: String = "",
    val orderStr: String = "",
    val isVip: Boolean = false,
    val vipType: String = "none",
    val vipExpireTime: String = "",
    val showPayRetryDialog: Boolean = false,
    val payRetryMessage: String = ""
)
