// A stand-in for the Alipay SDK that never pays. The SDK's PayTask opens its own pay activity and
// blocks until it returns; here billing is a service the app cannot reach, so every payment ends
// as if the user had cancelled it (resultStatus "6001"), and no order is ever paid.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    /**
     * Answers the SDK's result map for a cancelled payment at once, whatever the order string.
     */
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        return mapOf(
            "resultStatus" to "6001",
            "memo" to "用户中途取消",
            "result" to ""
        )
    }
}
