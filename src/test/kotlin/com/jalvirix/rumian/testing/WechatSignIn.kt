package com.jalvirix.rumian.testing

import android.content.Context
import androidx.compose.ui.test.hasText
import com.jalvirix.rumian.core.network.UserSession
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric

fun AppRule.session(): UserSession = runBlocking { UserSessionManager(activity).sessionFlow.first() }

/**
 * Signs in from the login screen that shows as WeChat user [code]. The WeChat app can't run here,
 * so this answers the pending request as it would, through WXEntryActivity.
 */
fun AppRule.signInWithWechat(code: String) {
    // A login page still leaving (its exit transition) keeps its view model, which would take the
    // answer from the shared WeChat result first; wait until only this page is left.
    awaitTrue { onAllNodes(hasText("微信一键登录")).fetchSemanticsNodes().size == 1 }
    tap("微信一键登录")
    tap("同意并登录")
    activity.getSharedPreferences("wechat_auth", Context.MODE_PRIVATE)
        .edit().putString("pending_state", "state-$code").commit()
    Robolectric.buildActivity(WXEntryActivity::class.java).create().get().onResp(
        SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK
            this.code = code
            state = "state-$code"
        },
    )
    awaitTrue { session().isLoggedIn }
}
