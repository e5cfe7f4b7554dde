/*
 * Immutable snapshot of the profile page's state, covering login, user, VIP, cache size, progress
 * flags and an alert dialog, whose defaults describe a signed-out user.
 */
package com.jalvirix.rumian.feature.profile

/**
 * A data class, so changes go through copy(), which keeps every field not named.
 */
data class ProfileDetailUiState(
    val isLoading: Boolean = false,
    val isLoggedIn: Boolean = false,
    val avatarUrl: String = "",
    val nickname: String = "未登录",
    val userId: Long = 0L,
    val isVip: Boolean = false,
    val vipType: String = "none",
    val vipExpireTime: String = "",
    val vipStatusText: String = "普通用户",
    val cacheSizeText: String = "计算中",
    val cacheLimitText: String = "",
    val isClearingCache: Boolean = false,
    val isLoggingOut: Boolean = false,
    val showAlertDialog: Boolean = false,
    val alertMessage: String = ""
)
