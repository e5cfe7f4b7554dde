/*
 * Runs a WeChat SDK login. startLogin checks privacy consent and the configured app id, then
 * registers with the SDK. It stores a random state in private SharedPreferences and sends an auth
 * request. The SDK reply later goes to handleResponse, which maps its error code to a
 * WechatAuthResult; on success it also checks the returned state against the stored one. Each
 * published result clears the stored state and is set on the result StateFlow, and callers reset
 * that flow with consumeResult. A response that arrives without a preceding startLogin fails the
 * state check.
 */
package com.jalvirix.rumian.feature.auth.wechat

import android.content.Context
import android.util.Log
import com.jalvirix.rumian.R
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.feature.auth.wechat.WechatDiagnostics.TAG
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class WechatAuthManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val privacyConsentManager: PrivacyConsentManager
) {
    /**
     * Holds only the pending state between startLogin and the response. Writes use commit, so the
     * value is on disk before WeChat is launched.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * null means there is no result yet or it was already consumed; startLogin also resets it to
     * null.
     */
    private val _result = MutableStateFlow<WechatAuthResult?>(null)
    val result: StateFlow<WechatAuthResult?> = _result.asStateFlow()

    /**
     * Read from resources and trimmed on every access, so surrounding whitespace in the resource
     * does not fail validation.
     */
    private val appId: String
        get() = context.getString(R.string.wechat_app_id).trim()

    fun startLogin(): Result<Unit> {
        Log.i(TAG, "startLogin begin: consent=${privacyConsentManager.hasUserConsent()} appId=$appId")
        WechatDiagnostics.logAppIdentity(context)

        if (!privacyConsentManager.hasUserConsent()) {
            Log.e(TAG, "startLogin blocked: privacy consent is false")
            return Result.failure(IllegalStateException("请先阅读并同意隐私政策"))
        }

        val appId = appId
        if (!isConfiguredAppId(appId)) {
            Log.e(TAG, "startLogin blocked: invalid appId")
            return Result.failure(IllegalStateException("微信APPID未配置"))
        }

        val api = WXAPIFactory.createWXAPI(context, appId, true)
        // SDK queries that throw count as not installed, or as -1 for the support level; the
        // support level is only logged.
        val installed = runCatching { api.isWXAppInstalled }.getOrDefault(false)
        val supportApi = runCatching { api.wxAppSupportAPI }.getOrDefault(-1)
        val registered = runCatching { api.registerApp(appId) }
            .onFailure { Log.e(TAG, "registerApp crashed", it) }
            .getOrDefault(false)
        Log.i(TAG, "SDK status: installed=$installed supportApi=$supportApi registerApp=$registered")

        // Registration is checked before installation, so a failed registration is reported even
        // when WeChat is missing.
        if (!registered) {
            return Result.failure(IllegalStateException("微信SDK注册失败"))
        }
        if (!installed) {
            return Result.failure(IllegalStateException("请先安装微信"))
        }

        // A random UUID with its dashes removed, so 36 characters become 32 hex characters.
        val state = UUID.randomUUID().toString().replace("-", "")
        val stateSaved = prefs.edit().putString(KEY_PENDING_STATE, state).commit()
        // Clears any earlier result so observers do not react to a stale outcome from a previous
        // attempt.
        _result.value = null
        Log.i(TAG, "pending state saved=$stateSaved ${WechatDiagnostics.stateHint(state)}")
        // Without a saved state, handleSuccess would reject every success, so the attempt stops
        // here.
        if (!stateSaved) {
            return Result.failure(IllegalStateException("微信登录状态保存失败"))
        }

        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            this.state = state
        }
        val launched = runCatching { api.sendReq(req) }
            .onFailure { Log.e(TAG, "sendReq crashed", it) }
            .getOrDefault(false)
        Log.i(
            TAG,
            "sendReq result=$launched type=${req.type} scope=${req.scope} " +
                "state=${WechatDiagnostics.stateHint(req.state)}"
        )
        // On launch failure the stored state is removed, so a late response cannot match it.
        return if (launched) {
            Result.success(Unit)
        } else {
            prefs.edit().remove(KEY_PENDING_STATE).commit()
            Result.failure(IllegalStateException("无法拉起微信授权"))
        }
    }

    fun handleResponse(resp: BaseResp) {
        Log.i(
            TAG,
            "handleResponse: type=${resp.type} class=${resp::class.java.simpleName} " +
                "errCode=${resp.errCode} errStr=${resp.errStr.orEmpty()}"
        )

        // Other response types are ignored and leave both the pending state and the current result
        // untouched.
        if (resp !is SendAuth.Resp) {
            Log.w(TAG, "ignore non-SendAuth response")
            return
        }

        Log.i(
            TAG,
            "SendAuth.Resp: codePresent=${!resp.code.isNullOrBlank()} codeLength=${resp.code?.length ?: 0} " +
                "state=${WechatDiagnostics.stateHint(resp.state)} lang=${resp.lang.orEmpty()} " +
                "country=${resp.country.orEmpty()}"
        )

        // Only ERR_OK reaches the state check; every other code publishes directly, and publishing
        // also clears the pending state.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> handleSuccess(resp)
            BaseResp.ErrCode.ERR_USER_CANCEL -> publish(WechatAuthResult.Cancelled)
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                publish(WechatAuthResult.Error(buildSdkError("微信授权被拒绝", resp)))
            }
            BaseResp.ErrCode.ERR_SENT_FAILED -> {
                publish(WechatAuthResult.Error(buildSdkError("微信授权请求发送失败", resp)))
            }
            BaseResp.ErrCode.ERR_UNSUPPORT -> {
                publish(WechatAuthResult.Error(buildSdkError("当前微信版本不支持登录", resp)))
            }
            else -> publish(WechatAuthResult.Error(buildSdkError("微信登录失败", resp)))
        }
    }

    /**
     * StateFlow replays its latest value to new collectors, so a handled result must be reset to
     * avoid handling it twice.
     */
    fun consumeResult() {
        Log.i(TAG, "consumeResult")
        _result.value = null
    }

    private fun handleSuccess(resp: SendAuth.Resp) {
        val expectedState = prefs.getString(KEY_PENDING_STATE, null)
        // Fails when no state is stored, for example after an earlier publish or a failed launch,
        // so repeated or unrequested responses are rejected.
        val stateMatches = !expectedState.isNullOrBlank() && expectedState == resp.state
        Log.i(
            TAG,
            "handleSuccess: expectedState=${WechatDiagnostics.stateHint(expectedState)} " +
                "actualState=${WechatDiagnostics.stateHint(resp.state)} " +
                "stateMatches=$stateMatches codePresent=${!resp.code.isNullOrBlank()} " +
                "codeLength=${resp.code?.length ?: 0}"
        )
        if (!stateMatches) {
            publish(WechatAuthResult.Error("微信登录校验失败，请重试（state不一致）"))
            return
        }
        // A null code becomes empty and whitespace is trimmed, so both end in the missing-code
        // error.
        val code = resp.code?.trim().orEmpty()
        if (code.isBlank()) {
            publish(WechatAuthResult.Error("微信未返回授权code"))
            return
        }
        publish(WechatAuthResult.Success(code))
    }

    private fun publish(value: WechatAuthResult) {
        // The stored state is removed before publishing, so each state accepts at most one
        // response. The result is still published if the removal fails.
        val removed = prefs.edit().remove(KEY_PENDING_STATE).commit()
        Log.i(TAG, "publish result=${value::class.java.simpleName} pendingStateRemoved=$removed")
        _result.value = value
    }

    /**
     * For example, errCode 5 with errStr " denied " gives "prefix（errCode=5, errStr=denied）"; a
     * blank errStr gives "prefix（errCode=5）".
     */
    private fun buildSdkError(prefix: String, resp: BaseResp): String {
        val errStr = resp.errStr?.trim().orEmpty()
        return if (errStr.isBlank()) {
            "$prefix（errCode=${resp.errCode}）"
        } else {
            "$prefix（errCode=${resp.errCode}, errStr=$errStr）"
        }
    }

    private fun isConfiguredAppId(value: String): Boolean {
        // Needs the "wx" prefix and more than four characters, and must not contain 填写. So "wx12"
        // fails and "wx123" passes.
        return value.startsWith("wx") && value.length > 4 && "填写" !in value
    }

    private companion object {
        const val PREFS_NAME = "wechat_auth"
        const val KEY_PENDING_STATE = "pending_state"
    }
}
