/*
 * Immutable view of the stored session, where the default values mean signed out with no tokens.
 * The two derived flags read login mode and token presence.
 */
package com.jalvirix.rumian.core.network

data class UserSession(
    val isLoggedIn: Boolean = false,
    val isGuestMode: Boolean = false,
    val userId: Long = 0L,
    val nickname: String = "",
    val avatarUrl: String = "",
    val phone: String = "",
    val accessToken: String = "",
    val refreshToken: String = "",
    val userType: String = "",
    val isVip: Boolean = false,
    val vipType: String = "none",
    val vipExpireTime: String = "",
    val guestDeviceId: String = ""
) {
    val hasAccessApp: Boolean get() = isLoggedIn || isGuestMode
    /**
     * Both tokens must be non-blank, so a session holding only one of them reports false.
     */
    val hasToken: Boolean get() = accessToken.isNotBlank() && refreshToken.isNotBlank()
}
