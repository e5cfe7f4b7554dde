package com.jalvirix.rumian.feature.auth.wechat

/**
 * The outcome of one WeChat auth request, published by WechatAuthManager: the code to send to the
 * backend, a cancel, or an error message ready to show.
 */
sealed interface WechatAuthResult {
    data class Success(val code: String) : WechatAuthResult
    data object Cancelled : WechatAuthResult
    data class Error(val message: String) : WechatAuthResult
}
