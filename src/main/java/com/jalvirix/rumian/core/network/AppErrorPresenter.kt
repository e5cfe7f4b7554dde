/*
 * Turns an AppErrorCode into three separate outputs: a message to show, a coarse
 * RequestErrorCategory and whether to send the user to login. Each of the three functions is a
 * pure lookup, so they can be called in any order.
 */
package com.jalvirix.rumian.core.network

object AppErrorPresenter {
    fun message(
        code: AppErrorCode,
        businessMessage: String? = null,
        defaultMessage: String = "请求失败"
    ): String {
        return when (code) {
            AppErrorCode.NETWORK_UNAVAILABLE -> "网络异常，请检查网络后重试"
            AppErrorCode.SERVICE_UNAVAILABLE -> "服务器维护中，请稍后再试"
            AppErrorCode.LOGIN_EXPIRED -> "请重新登录"
            AppErrorCode.PERMISSION_DENIED -> "暂无权限"
            AppErrorCode.CONTENT_UNAVAILABLE -> "当前音频暂不可用"
            // Only BUSINESS uses the server's message: " x " becomes "x", while null or all-blank
            // text falls back to defaultMessage.
            AppErrorCode.BUSINESS -> businessMessage?.trim().orEmpty().ifBlank { defaultMessage }
            AppErrorCode.UNKNOWN -> defaultMessage
        }
    }

    /**
     * Only network and service failures get their own categories; every other code is OTHER.
     */
    fun category(code: AppErrorCode): RequestErrorCategory {
        return when (code) {
            AppErrorCode.NETWORK_UNAVAILABLE -> RequestErrorCategory.NETWORK
            AppErrorCode.SERVICE_UNAVAILABLE -> RequestErrorCategory.SERVER
            AppErrorCode.LOGIN_EXPIRED,
            AppErrorCode.PERMISSION_DENIED,
            AppErrorCode.CONTENT_UNAVAILABLE,
            AppErrorCode.BUSINESS,
            AppErrorCode.UNKNOWN -> RequestErrorCategory.OTHER
        }
    }

    /**
     * Only LOGIN_EXPIRED leads to login, so PERMISSION_DENIED stays on the current screen.
     */
    fun shouldNavigateToLogin(code: AppErrorCode): Boolean {
        return code == AppErrorCode.LOGIN_EXPIRED
    }
}
