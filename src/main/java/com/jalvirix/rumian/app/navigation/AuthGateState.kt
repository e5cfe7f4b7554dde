package com.jalvirix.rumian.app.navigation

/** 会员购买页准入状态。 */
internal sealed interface AuthGateState {
    /** 会话恢复进行中。 */
    data object Loading : AuthGateState

    /** 未登录或用户 ID 无效：门禁不渲染购买页。 */
    data object Guest : AuthGateState

    /** 已登录且用户 ID 大于 0：放行购买页。 */
    data object LoggedIn : AuthGateState
}
