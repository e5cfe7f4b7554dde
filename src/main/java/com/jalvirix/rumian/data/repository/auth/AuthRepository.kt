/*
 * Manages the app's sign-in sessions by calling ApiService and storing results in
 * UserSessionManager. A guest session is reused when a stored token and a positive user id exist;
 * otherwise a guest login is made with the device id, one caller at a time. WeChat login, profile
 * refresh and logout talk only to the server, and the first two then write the results into the
 * local session. Every public method returns a Result rather than throwing, except that
 * CancellationException is rethrown so coroutine cancellation still reaches the caller.
 */
package com.jalvirix.rumian.data.repository.auth

import android.util.Log
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.NetworkConstants
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.AppLoginResponseDto
import com.jalvirix.rumian.core.network.dto.GuestLoginBody
import com.jalvirix.rumian.core.network.dto.LogoutBody
import com.jalvirix.rumian.core.network.dto.SleepUserDto
import com.jalvirix.rumian.core.network.dto.WechatLoginBody
import com.jalvirix.rumian.core.observability.CrashReporter
import java.net.HttpURLConnection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * As a singleton, its one guestSessionMutex is shared by every injected user, so guest logins are
 * serialized across the app.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val apiService: ApiService,
    private val userSessionManager: UserSessionManager
) {

    /** 串行化匿名会话建立，避免重复 guestLogin。 */
    private val guestSessionMutex = Mutex()

    /**
     * 访客会话入口：已有 token 则直接成功，否则自动 guestLogin。
     */
    suspend fun ensureGuestSession(): Result<AppLoginResponseDto> {
        return try {
            // This check runs outside the lock as a fast path. enterGuest checks again under the
            // lock, so a caller that waited behind an in-flight guest login gets the session that
            // login saved instead of sending a second request.
            currentSessionResponse()?.let { Result.success(it) } ?: enterGuest()
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped in a Result, so a cancelled scope stops
            // instead of seeing a login failure.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "ensureGuestSession 异常", e)
            Result.failure(e)
        }
    }

    /**
     * 匿名登录。
     * 已有有效会话时直接返回成功，不再重复发请求。
     */
    suspend fun enterGuest(): Result<AppLoginResponseDto> = guestSessionMutex.withLock {
        try {
            // withLock is inline, so this return leaves enterGuest directly, and the lock is still
            // released when the block exits.
            currentSessionResponse()?.let { return Result.success(it) }

            val deviceId = userSessionManager.getOrCreateGuestDeviceId()
            val response = apiService.guestLogin(GuestLoginBody(deviceId = deviceId))
            val user = response.user
            val accessToken = response.accessToken
            val refreshToken = response.refreshToken
            // All four must hold. For example, code 200 with a blank refreshToken is still a
            // failure, and nothing is saved.
            if (response.code != 200 || user == null || accessToken.isNullOrBlank() || refreshToken.isNullOrBlank()) {
                Log.e(TAG, "guestLogin 失败：code=${response.code}, msg=${response.msg}")
                // A blank server msg is replaced by a fixed fallback text, so the failure always
                // carries a non-empty message.
                return Result.failure(RuntimeException(response.msg.ifBlank { "游客登录失败" }))
            }

            // A missing userType is stored as "guest".
            userSessionManager.saveGuestSession(
                user = user,
                accessToken = accessToken,
                refreshToken = refreshToken,
                userType = response.userType ?: "guest"
            )
            Log.i(TAG, "guestLogin 成功：userId=${user.id}")
            Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "guestLogin 异常", e)
            Result.failure(e)
        }
    }

    /**
     * Returns a response built from the stored session only when it has a token and userId > 0. A
     * stored token with userId 0 gives null, which makes the caller start a guest login. The code
     * is HTTP_OK (200), which is the value the other methods accept as success.
     */
    private suspend fun currentSessionResponse(): AppLoginResponseDto? {
        val session = userSessionManager.sessionFlow.first()
        if (session.hasToken && session.userId > 0L) {
            return AppLoginResponseDto(
                code = HttpURLConnection.HTTP_OK,
                msg = "当前已有会话",
                accessToken = session.accessToken,
                refreshToken = session.refreshToken,
                user = SleepUserDto(
                    id = session.userId,
                    nickname = session.nickname,
                    avatarUrl = session.avatarUrl,
                    phone = session.phone,
                    isVip = session.isVip,
                    vipType = session.vipType,
                    vipExpireTime = session.vipExpireTime
                ),
                userType = session.userType.ifBlank { if (session.isGuestMode) "guest" else "app" },
                isVip = session.isVip,
                vipType = session.vipType,
                vipExpireTime = session.vipExpireTime
            )
        }
        return null
    }

    suspend fun wechatLogin(code: String): Result<AppLoginResponseDto> {
        return try {
            // A blank code is rejected before any network call.
            if (code.isBlank()) {
                Log.e(TAG, "wechatLogin 失败：code为空")
                return Result.failure(RuntimeException("code不能为空"))
            }

            // Only the code's length is logged, not the code itself.
            Log.i(
                TAG,
                "wechatLogin 请求开始：codeLength=${code.length}, baseUrl=${NetworkConstants.BASE_URL}"
            )
            val response = apiService.wechatLogin(body = WechatLoginBody(code = code))
            // Tokens are logged only as present or absent flags.
            Log.i(
                TAG,
                "wechatLogin 响应：code=${response.code}, msg=${response.msg}, userPresent=${response.user != null}, accessTokenPresent=${!response.accessToken.isNullOrBlank()}, refreshTokenPresent=${!response.refreshToken.isNullOrBlank()}"
            )
            val user = response.user
            val accessToken = response.accessToken
            val refreshToken = response.refreshToken

            if (response.code != 200 || user == null || accessToken.isNullOrBlank() || refreshToken.isNullOrBlank()) {
                Log.e(TAG, "wechatLogin 失败：code=${response.code}, msg=${response.msg}")
                return Result.failure(RuntimeException(response.msg.ifBlank { "登录失败" }))
            }

            // Unlike the guest path, userType is passed through as returned, even if null. A
            // missing isVip is stored as false.
            userSessionManager.saveLogin(
                user = user,
                accessToken = accessToken,
                refreshToken = refreshToken,
                userType = response.userType,
                isVip = response.isVip ?: false,
                vipType = response.vipType,
                vipExpireTime = response.vipExpireTime
            )
            Log.i(TAG, "wechatLogin 成功：userId=${user.id}")
            Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "wechatLogin 异常：type=${e::class.java.name}, message=${e.message}", e)
            // Of the catch blocks, only the WeChat path also reports the exception to
            // CrashReporter as non-fatal.
            CrashReporter.recordNonFatal("auth", "wechat_login", e)
            Result.failure(e)
        }
    }

    /**
     * 拉取当前用户资料并同步到本地会话。
     */
    suspend fun fetchCurrentUserInfo(): Result<SleepUserDto> {
        return try {
            val response = apiService.getUserInfo()
            val data = response.data
            // A code of 200 with null data still counts as failure, and the local session is left
            // unchanged.
            if (response.code != 200 || data == null) {
                return Result.failure(RuntimeException(response.msg.ifBlank { "获取账户资料失败" }))
            }
            // The local session is updated before the user is returned, so session observers see
            // the new profile first.
            userSessionManager.updateUserInfo(data)
            Result.success(data)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "fetchCurrentUserInfo 异常", e)
            Result.failure(e)
        }
    }

    /**
     * Only notifies the server; this method does not clear the local session. A null refreshToken
     * is sent as an empty one.
     */
    suspend fun logout(refreshToken: String?): Result<Unit> {
        return try {
            val response = apiService.logout(body = LogoutBody(refreshToken = refreshToken.orEmpty()))
            // Only code 200 counts as success; any other code becomes a failure carrying the
            // server msg or a fallback text.
            if (response.code == 200) Result.success(Unit)
            else Result.failure(RuntimeException(response.msg.ifBlank { "退出登录失败" }))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    companion object {
        private const val TAG = "AuthRepository"
    }
}
