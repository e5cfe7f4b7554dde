/*
 * Feeds hand-built SendAuth responses to WechatAuthManager.handleResponse and reads back its
 * result flow after each one. The answer helper first writes the expected state into the
 * wechat_auth preferences under pending_state, as a started request would, and leaves them
 * untouched when pending is null. The cases test state matching, one-time use of a state, a blank
 * code, cancellation and denial.
 */
package com.jalvirix.rumian.feature.auth.wechat

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WechatAuthManagerTest {
    @Test
    fun onlyAnAcceptedAnswerToThePendingRequestYieldsItsCode() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val manager = WechatAuthManager(context, PrivacyConsentManager(context))
        val prefs = context.getSharedPreferences("wechat_auth", Context.MODE_PRIVATE)
        fun answer(pending: String?, errCode: Int, code: String?, state: String?): WechatAuthResult? {
            // commit writes synchronously, so handleResponse already sees the new pending state.
            if (pending != null) prefs.edit().putString("pending_state", pending).commit()
            manager.handleResponse(
                SendAuth.Resp().apply {
                    this.errCode = errCode
                    this.code = code
                    this.state = state
                },
            )
            return manager.result.value
        }

        // The code arrives as " c1 " and comes back trimmed to "c1".
        assertEquals(WechatAuthResult.Success("c1"), answer("s1", BaseResp.ErrCode.ERR_OK, " c1 ", "s1"))
        // The state is used once: the same answer again is refused.
        assertTrue(answer(null, BaseResp.ErrCode.ERR_OK, "c1", "s1") is WechatAuthResult.Error)
        // A state that differs from the pending one is refused even with ERR_OK and a code.
        assertTrue(answer("s2", BaseResp.ErrCode.ERR_OK, "c2", "forged") is WechatAuthResult.Error)
        // A code of only a space counts as missing.
        assertTrue(answer("s3", BaseResp.ErrCode.ERR_OK, " ", "s3") is WechatAuthResult.Error)
        assertEquals(WechatAuthResult.Cancelled, answer("s4", BaseResp.ErrCode.ERR_USER_CANCEL, null, "s4"))
        // A denial maps to an error whose message carries the SDK's errCode.
        assertEquals(
            WechatAuthResult.Error("微信授权被拒绝（errCode=-4）"),
            answer("s5", BaseResp.ErrCode.ERR_AUTH_DENIED, null, "s5"),
        )
    }
}
