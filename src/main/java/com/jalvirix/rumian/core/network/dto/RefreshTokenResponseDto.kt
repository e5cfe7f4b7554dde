/*
 * Token refresh reply: a status code (default -1), a message, and nullable new tokens, expiry and
 * user type.
 */
package com.jalvirix.rumian.core.network.dto

data class RefreshTokenResponseDto(
    val code: Int = -1,
    val msg: String = "",
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresIn: Long? = null,
    val userType: String? = null,
)
