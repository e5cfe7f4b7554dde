/*
 * OkHttp interceptor that blocks all traffic until privacy consent is given and adds the stored
 * access token as a bearer header. It also recovers from a single 401 per request. Recovery runs
 * under refreshLock: it reuses a token another thread already stored, or calls the refresh
 * endpoint through a separate client that has no interceptors. On success it saves both tokens and
 * replays the request once. Otherwise it returns the original 401, clearing the session only for
 * the failures shouldClearLogin matches.
 */
package com.jalvirix.rumian.core.network

import android.util.Log
import com.jalvirix.rumian.core.network.dto.RefreshTokenBody
import com.jalvirix.rumian.core.network.dto.RefreshTokenResponseDto
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class AuthInterceptor @Inject constructor(
    private val userSessionManager: UserSessionManager,
    private val privacyConsentManager: PrivacyConsentManager
) : Interceptor {
    private val gson = Gson()
    private val refreshLock = Any()
    private val refreshClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .writeTimeout(8, TimeUnit.SECONDS)
        .build()

    override fun intercept(chain: Interceptor.Chain): Response {
        // Throwing IOException makes a missing consent reach callers as an ordinary network
        // failure, before any request is sent.
        if (!privacyConsentManager.hasUserConsent()) {
            throw IOException("Privacy consent required before network access")
        }
        val sourceRequest = chain.request()
        // Guest login and refresh calls go out without Authorization even when a token is stored.
        val shouldAttachAuth = shouldAttachAccessToken(sourceRequest)
        val requestWithAuth = buildRequest(
            original = sourceRequest,
            accessToken = if (shouldAttachAuth) {
                userSessionManager.getAccessTokenSync()
            } else {
                ""
            },
            attachAccessToken = shouldAttachAuth
        )
        val response = chain.proceed(requestWithAuth)
        // Any non-401 response, and any 401 from an auth endpoint, is returned untouched.
        if (!shouldTryRefresh(requestWithAuth, response)) {
            return response
        }
        // Concurrent 401s queue here, so only the first one calls refresh, and later ones find the
        // new token already stored.
        synchronized(refreshLock) {
            val latestAccessToken = userSessionManager.getAccessTokenSync()
            val usedAccessToken = extractBearerToken(requestWithAuth.header("Authorization"))
            // Example: the request went out with "A", and while it waited another thread stored
            // "B". The request is replayed with "B" and refresh is skipped. A blank stored token
            // falls through to the refresh path.
            if (latestAccessToken.isNotBlank() && latestAccessToken != usedAccessToken) {
                // The 401 is closed before each replay so its connection is released.
                response.close()
                return chain.proceed(
                    buildRequest(
                        original = sourceRequest,
                        accessToken = latestAccessToken,
                        attachAccessToken = true
                    )
                )
            }

            val refreshToken = userSessionManager.getRefreshTokenSync()
            // Without a refresh token nothing can be renewed, so the caller gets the 401.
            if (refreshToken.isBlank()) {
                return response
            }
            // Null here means the refresh call threw or returned an empty body, and the session is
            // left as it is.
            val refreshResult = executeRefresh(refreshToken) ?: return response
            val newAccessToken = refreshResult.accessToken ?: ""
            val newRefreshToken = refreshResult.refreshToken ?: ""
            // Both tokens must be non-blank and are stored together before the single replay. A
            // replay that fails again is returned as is.
            if (refreshResult.code == 200 && newAccessToken.isNotBlank() && newRefreshToken.isNotBlank()) {
                userSessionManager.updateTokensBlocking(newAccessToken, newRefreshToken)
                response.close()
                return chain.proceed(
                    buildRequest(
                        original = sourceRequest,
                        accessToken = newAccessToken,
                        attachAccessToken = true
                    )
                )
            }
            // Other refresh failures keep the session but still return the original 401.
            if (shouldClearLogin(refreshResult)) {
                userSessionManager.clearSessionBlocking()
            }
            return response
        }
    }

    /**
     * Accept is always forced. Authorization is either set or explicitly removed, so a header
     * already on the original request never survives a blank token.
     */
    private fun buildRequest(original: Request, accessToken: String, attachAccessToken: Boolean): Request {
        val builder = original.newBuilder()
            .header("Accept", "application/json")
        if (accessToken.isNotBlank() && attachAccessToken) {
            builder.header("Authorization", "Bearer $accessToken")
        } else {
            builder.removeHeader("Authorization")
        }
        return builder.build()
    }

    private fun shouldAttachAccessToken(request: Request): Boolean {
        // Matches by suffix of the encoded path, so any base path prefix still matches.
        val path = request.url.encodedPath
        return !path.endsWith("/api/app/user/guestLogin") &&
            !path.endsWith("/api/app/user/refreshToken")
    }

    private fun shouldTryRefresh(request: Request, response: Response): Boolean {
        if (response.code != 401) {
            return false
        }
        return !isAuthRequest(request)
    }

    /**
     * Login and logout calls, as well as refresh, never trigger a refresh themselves, which avoids
     * a loop on the refresh endpoint.
     */
    private fun isAuthRequest(request: Request): Boolean {
        val path = request.url.encodedPath
        return path.endsWith("/api/app/user/wechatLogin") ||
            path.endsWith("/api/app/user/guestLogin") ||
            path.endsWith("/api/app/user/refreshToken") ||
            path.endsWith("/api/app/user/logout")
    }

    /**
     * Example: "bearer  abc " gives "abc", since the prefix match ignores case and the rest is
     * trimmed. A value without the prefix is trimmed whole.
     */
    private fun extractBearerToken(authHeader: String?): String {
        if (authHeader.isNullOrBlank()) {
            return ""
        }
        return if (authHeader.startsWith("Bearer ", ignoreCase = true)) {
            authHeader.substring(7).trim()
        } else {
            authHeader.trim()
        }
    }

    /**
     * Runs on the calling thread while holding refreshLock, using refreshClient's own short
     * timeouts. Any exception is logged by class name only and turned into null.
     */
    private fun executeRefresh(refreshToken: String): RefreshTokenResponseDto? {
        return try {
            val payload = gson.toJson(RefreshTokenBody(refreshToken = refreshToken))
            val refreshRequest = Request.Builder()
                .url(NetworkConstants.BASE_URL + "api/app/user/refreshToken")
                .post(payload.toRequestBody(JSON))
                .header("Accept", "application/json")
                .build()
            // The body is parsed whatever the HTTP status, so the code checked afterwards is the
            // JSON field. The use block closes the response.
            refreshClient.newCall(refreshRequest).execute().use { refreshResponse ->
                val body = refreshResponse.body?.string().orEmpty()
                if (body.isBlank()) null else gson.fromJson(body, RefreshTokenResponseDto::class.java)
            }
        } catch (throwable: Exception) {
            Log.w(TAG, "refreshToken 请求失败: ${throwable.javaClass.simpleName}")
            null
        }
    }

    private fun shouldClearLogin(result: RefreshTokenResponseDto): Boolean {
        val safeMessage = result.msg.orEmpty()
        // The last two substring checks also cover the two longer ones before them, so any message
        // containing either word clears the session.
        return result.code == 401 ||
            result.code == 403 ||
            safeMessage.contains("refreshToken无效", ignoreCase = true) ||
            safeMessage.contains("refreshToken已过期", ignoreCase = true) ||
            safeMessage.contains("无效", ignoreCase = true) ||
            safeMessage.contains("过期", ignoreCase = true)
    }

    companion object {
        private const val TAG = "AuthInterceptor"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
