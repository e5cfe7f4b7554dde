/*
 * WeChat brand colour for login-screen visuals.
 */
package com.jalvirix.rumian.feature.auth

import androidx.compose.ui.graphics.Color

/**
 * 登录页业务语义色（微信色）。
 */
internal object LoginVisualColors {
    val WeChat = Color(0xFF07C160)
}
