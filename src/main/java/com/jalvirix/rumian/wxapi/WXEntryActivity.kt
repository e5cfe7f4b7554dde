/*
 * Receives WeChat SDK callbacks and drops them unless the user has given privacy consent. onCreate
 * builds the IWXAPI once consent holds. Both onCreate and onNewIntent pass the intent to
 * handleWechatIntent, which has the SDK dispatch it to onReq or onResp. Responses go to
 * WechatAuthManager, and the activity closes as soon as a callback or a failure is seen.
 */
package com.jalvirix.rumian.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.feature.auth.wechat.WechatAuthManager
import com.jalvirix.rumian.feature.auth.wechat.WechatDiagnostics
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class WXEntryActivity : Hilt_WXEntryActivity(), IWXAPIEventHandler {
    /**
     * Created in onCreate only after the consent check passes; it stays null when the activity
     * finished early, which onNewIntent checks.
     */
    private var api: IWXAPI? = null

    @Inject
    lateinit var privacyConsentManager: PrivacyConsentManager

    @Inject
    lateinit var wechatAuthManager: WechatAuthManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(
            "WechatDiag",
            "WXEntryActivity.onCreate consent=${privacyConsentManager.hasUserConsent()} ${describeIntent(intent)}",
        )
        WechatDiagnostics.logAppIdentity(this)
        // Without consent the callback is dropped before the SDK object is created.
        if (!privacyConsentManager.hasUserConsent()) {
            Log.e("WechatDiag", "WX callback dropped: privacy consent is false")
            finish()
            return
        }
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), true)
        handleWechatIntent(intent, "onCreate")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i(
            "WechatDiag",
            "WXEntryActivity.onNewIntent consent=${privacyConsentManager.hasUserConsent()} ${describeIntent(intent)}",
        )
        // A null api means onCreate never got past the consent check, so there is nothing to
        // dispatch with.
        if (!privacyConsentManager.hasUserConsent() || api == null) {
            Log.e(
                "WechatDiag",
                "WX callback dropped in onNewIntent: consent=${privacyConsentManager.hasUserConsent()}, apiInitialized=${api != null}",
            )
            finish()
            return
        }
        // Replaces the stored intent so later getIntent calls see the new callback.
        setIntent(intent)
        handleWechatIntent(intent, "onNewIntent")
    }

    /**
     * Only auth responses are expected here; any request is logged and the activity closes.
     */
    override fun onReq(req: BaseReq) {
        Log.w(
            "WechatDiag",
            "WXEntryActivity.onReq type=${req.type} class=${req.javaClass.simpleName}; auth expects onResp",
        )
        finish()
    }

    override fun onResp(resp: BaseResp) {
        val authResp = resp as? SendAuth.Resp
        // Logs whether a code exists and its length, never the code itself.
        Log.i(
            "WechatDiag",
            "WXEntryActivity.onResp type=${resp.type} class=${resp.javaClass.simpleName} " +
                "errCode=${resp.errCode} errStr=${resp.errStr ?: ""} " +
                "codePresent=${!authResp?.code.isNullOrBlank()} codeLength=${authResp?.code?.length ?: 0} " +
                "state=${WechatDiagnostics.stateHint(authResp?.state)}",
        )
        // The response goes to the auth manager before the activity finishes.
        wechatAuthManager.handleResponse(resp)
        finish()
    }

    private fun handleWechatIntent(intent: Intent?, source: String) {
        if (intent == null) {
            Log.e("WechatDiag", "handleWechatIntent($source): intent is null")
            finish()
            return
        }
        // api is non-null here because both callers reach this only after it was assigned; a
        // thrown error counts as not handled.
        val handled = runCatching {
            api!!.handleIntent(intent, this)
        }.getOrElse { error ->
            Log.e("WechatDiag", "handleIntent($source) crashed", error)
            false
        }
        Log.i("WechatDiag", "handleWechatIntent($source): handled=$handled")
        // Unhandled intents, including ones that crashed, close the activity here; otherwise
        // closing is left to onReq or onResp.
        if (!handled) {
            finish()
        }
    }

    private fun describeIntent(intent: Intent?): String {
        if (intent == null) {
            return "intent=<null>"
        }
        // Only the names of extra keys are logged, sorted for a stable order, never their values.
        val keys = intent.extras?.keySet()?.sorted().orEmpty()
        return "action=${intent.action.orEmpty()} flags=0x${intent.flags.toString(16)} " +
            "component=${intent.component} extrasKeys=$keys"
    }
}
