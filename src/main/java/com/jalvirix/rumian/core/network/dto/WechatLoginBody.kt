package com.jalvirix.rumian.core.network.dto

/** 微信登录请求体：SDK 授权回调得到的 code。 */
data class WechatLoginBody(
    val code: String,
)
