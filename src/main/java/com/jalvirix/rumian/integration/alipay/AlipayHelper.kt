/*
 * Starts an Alipay payment through the SDK's PayTask and returns a result map shaped like the
 * SDK's own. Missing persisted privacy consent, a blank order string, or an exception from the SDK
 * each yield a map with resultStatus "4000", a memo and an empty result. Callers therefore read
 * one format whether or not the SDK ran.
 */
package com.jalvirix.rumian.integration.alipay

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.jalvirix.rumian.core.observability.CrashReporter
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AlipayHelper {
    private const val TAG = "AlipayHelper"

    /**
     * 调起支付宝正式支付
     * @param activity 调用方 Activity
     * @param orderStr 支付订单参数字符串
     * @return 支付结果 Map，包含 resultStatus、memo 等字段
     */
    suspend fun pay(activity: Activity, orderStr: String): Map<String, String> =
        withContext(Dispatchers.IO) {
            // Consent is checked first, so no SDK call happens before the user agrees.
            if (!hasPrivacyConsent(activity)) {
                return@withContext mapOf(
                    "resultStatus" to "4000",
                    "memo" to "请先阅读并同意隐私政策",
                    "result" to ""
                )
            }
            if (orderStr.isBlank()) {
                return@withContext mapOf(
                    "resultStatus" to "4000",
                    "memo" to "支付订单参数为空",
                    "result" to ""
                )
            }
            try {
                Log.i(TAG, "准备调用支付宝正式支付，orderStr长度=${orderStr.length}")
                // Runs inside Dispatchers.IO because payV2 blocks until the payment flow returns.
                val result = PayTask(activity).payV2(orderStr, true)
                Log.i(
                    TAG,
                    "支付宝SDK返回resultStatus=${result["resultStatus"]}, memo=${result["memo"]}"
                )
                result
            } catch (e: Exception) {
                Log.e(TAG, "调用支付宝异常", e)
                // The failure is reported as non-fatal, then converted into the result map instead
                // of being rethrown.
                CrashReporter.recordNonFatal("payment", "alipay_sdk_pay", e)
                mapOf(
                    "resultStatus" to "4000",
                    "memo" to "调用异常: ${e.message ?: "unknown"}",
                    "result" to ""
                )
            }
        }

    internal fun hasPrivacyConsent(activity: Activity): Boolean {
        return PrivacyConsentManager.hasPersistedConsent(activity)
    }
}
