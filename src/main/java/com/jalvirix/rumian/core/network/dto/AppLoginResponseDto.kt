/*
 * Carries a login reply: a required code and message, then optional tokens, expiry, user and
 * membership fields that default to null.
 */
package com.jalvirix.rumian.core.network.dto

data class AppLoginResponseDto(
    val code: Int,
    val msg: String,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresIn: Long? = null,
    val user: SleepUserDto? = null,
    val userType: String? = null,
    val isVip: Boolean? = null,
    val vipExpireTime: String? = null,
    val vipType: String? = null,
)
