package com.jalvirix.rumian.core.network.dto

/** 游客登录请求体。 */
data class GuestLoginBody(
    val deviceId: String,
    val appVersion: String = "",
    val platform: String = "android",
)
