/*
 * Keeps the user session in a Preferences DataStore and exposes it as a flow of UserSession. The
 * save, update and logout methods each rewrite it inside a single edit transaction. Tokens are
 * also held in an in-memory snapshot, so synchronous callers can read them without touching
 * DataStore each time, and every method here that writes tokens also replaces that snapshot. VIP
 * fields are normalized and a VIP flag is resolved before they are stored. A guest device ID is
 * created once and kept across logout.
 */
package com.jalvirix.rumian.core.network

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.jalvirix.rumian.core.network.dto.SleepUserDto
import com.jalvirix.rumian.core.observability.CrashReporter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Declared at top level so the delegate hands out a single DataStore for the user_session file;
 * every read and write in this class goes through it.
 */
private val Context.userSessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_session")

/**
 * Singleton scope matters because the token snapshot belongs to each instance, so a second
 * instance would keep its own stale cache.
 */
@Singleton
class UserSessionManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // Both tokens sit in one object so they are swapped together by one atomic set, and a reader
    // never pairs an access token from one save with a refresh token from another.
    private data class TokenSnapshot(
        val accessToken: String,
        val refreshToken: String
    )

    // Stays null until the first cacheTokens call or the first synchronous read fills it. After
    // that it is only ever replaced and never goes back to null.
    private val tokenSnapshot = AtomicReference<TokenSnapshot?>(null)

    // Re-emits whenever DataStore changes, and missing keys fall back to the same defaults as
    // UserSession.
    val sessionFlow: Flow<UserSession> =
        context.userSessionDataStore.data
            .catch { error ->
                if (error is CancellationException) throw error
                // Cancellation is rethrown so collectors stop normally. Any other read error is
                // reported and replaced by empty preferences, which map to a signed-out session
                // instead of ending the flow.
                CrashReporter.recordNonFatal("session_store", "read_user_session", error)
                emit(emptyPreferences())
            }
            .map { p ->
                UserSession(
                    isLoggedIn = p[KEY_IS_LOGGED_IN] ?: false,
                    isGuestMode = p[KEY_IS_GUEST_MODE] ?: false,
                    userId = p[KEY_USER_ID] ?: 0L,
                    nickname = p[KEY_NICKNAME] ?: "",
                    avatarUrl = p[KEY_AVATAR_URL] ?: "",
                    phone = p[KEY_PHONE] ?: "",
                    accessToken = p[KEY_ACCESS_TOKEN] ?: "",
                    refreshToken = p[KEY_REFRESH_TOKEN] ?: "",
                    userType = p[KEY_USER_TYPE] ?: "",
                    isVip = p[KEY_IS_VIP] ?: false,
                    vipType = p[KEY_VIP_TYPE].orEmpty().ifBlank { "none" },
                    vipExpireTime = p[KEY_VIP_EXPIRE_TIME] ?: "",
                    guestDeviceId = p[KEY_GUEST_DEVICE_ID] ?: ""
                )
            }

    // Returns the stored guest device ID if there is one, otherwise adopts the legacy
    // SharedPreferences ID, otherwise creates a new random one.
    suspend fun getOrCreateGuestDeviceId(): String {
        val current = sessionFlow.first()
        if (current.guestDeviceId.isNotBlank()) return current.guestDeviceId

        // 优先沿用旧版 SharedPreferences 中的设备 ID，迁移后删除旧值
        val legacy = context.getSharedPreferences(LEGACY_DEVICE_PREFS, 0)
            .getString(LEGACY_DEVICE_ID_KEY, null)
            .orEmpty()
            .trim()

        // Dashes are stripped, so a new random UUID becomes a 32-character hex string.
        val deviceId = legacy.ifBlank { UUID.randomUUID().toString().replace("-", "") }
        // Defaults to the candidate ID, but is overwritten inside the edit if another caller
        // already stored an ID, so concurrent callers agree on whichever ID was written first.
        var storedId = deviceId
        context.userSessionDataStore.edit { p ->
            val existing = p[KEY_GUEST_DEVICE_ID].orEmpty()
            if (existing.isNotBlank()) storedId = existing else p[KEY_GUEST_DEVICE_ID] = deviceId
        }
        // The legacy value is removed only after the DataStore edit has returned, so a failed edit
        // leaves it in place for the next attempt.
        if (legacy.isNotBlank()) {
            context.getSharedPreferences(LEGACY_DEVICE_PREFS, 0).edit()
                .remove(LEGACY_DEVICE_ID_KEY)
                .apply()
        }
        return storedId
    }

    // Switches the store to a full login: sets logged-in, clears guest mode, and overwrites the
    // profile, tokens and VIP fields. The guest device ID key is left untouched, null profile
    // strings become empty, and a blank userType becomes app.
    suspend fun saveLogin(
        user: SleepUserDto,
        accessToken: String,
        refreshToken: String,
        userType: String?,
        isVip: Boolean = false,
        vipType: String? = null,
        vipExpireTime: String? = null
    ) {
        val normalizedVipType = normalizeVipType(vipType)
        val normalizedVipExpireTime = vipExpireTime.orEmpty()
        // Because isVip is a non-null Boolean here, resolveVip returns it unchanged, so
        // user.vipStatus, the type and the expiry do not affect the stored flag.
        val storedIsVip = resolveVip(isVip, user.vipStatus, normalizedVipType, normalizedVipExpireTime)

        context.userSessionDataStore.edit { p ->
            p[KEY_IS_LOGGED_IN] = true
            p[KEY_IS_GUEST_MODE] = false
            p[KEY_USER_ID] = user.id
            p[KEY_NICKNAME] = user.nickname.orEmpty()
            p[KEY_AVATAR_URL] = user.avatarUrl.orEmpty()
            p[KEY_PHONE] = user.phone.orEmpty()
            p[KEY_ACCESS_TOKEN] = accessToken
            p[KEY_REFRESH_TOKEN] = refreshToken
            p[KEY_USER_TYPE] = userType.orEmpty().ifBlank { "app" }
            p[KEY_IS_VIP] = storedIsVip
            p[KEY_VIP_TYPE] = normalizedVipType
            p[KEY_VIP_EXPIRE_TIME] = normalizedVipExpireTime
        }
        // The snapshot is updated only after the edit succeeds, so a failed write leaves
        // synchronous readers on the previous tokens.
        cacheTokens(accessToken, refreshToken)
        Log.i(TAG, "saveLogin 完成：userId=${user.id}, resolvedIsVip=$storedIsVip")
    }

    // Stores a server-issued guest session with its tokens. VIP fields are forced off, and a blank
    // nickname falls back to the fixed guest label.
    suspend fun saveGuestSession(
        user: SleepUserDto,
        accessToken: String,
        refreshToken: String,
        userType: String? = "guest"
    ) {
        // Resolved in its own edit before this one, so the ID written below is one already
        // persisted or migrated from legacy storage.
        val guestDeviceId = getOrCreateGuestDeviceId()
        context.userSessionDataStore.edit { p ->
            p[KEY_IS_LOGGED_IN] = false
            p[KEY_IS_GUEST_MODE] = true
            p[KEY_USER_ID] = user.id
            p[KEY_NICKNAME] = user.nickname.orEmpty().ifBlank { "游客" }
            p[KEY_AVATAR_URL] = user.avatarUrl.orEmpty()
            p[KEY_PHONE] = user.phone.orEmpty()
            p[KEY_ACCESS_TOKEN] = accessToken
            p[KEY_REFRESH_TOKEN] = refreshToken
            p[KEY_USER_TYPE] = userType.orEmpty().ifBlank { "guest" }
            p[KEY_IS_VIP] = false
            p[KEY_VIP_TYPE] = "none"
            p[KEY_VIP_EXPIRE_TIME] = ""
            p[KEY_GUEST_DEVICE_ID] = guestDeviceId
        }
        cacheTokens(accessToken, refreshToken)
        Log.i(TAG, "saveGuestSession 完成：userId=${user.id}")
    }

    // Enters guest mode with no server session: user ID 0, blank tokens and no VIP. As a result
    // hasAccessApp is true while hasToken is false, and the guest device ID key is not touched.
    suspend fun saveGuestAccess() {
        context.userSessionDataStore.edit { p ->
            p[KEY_IS_LOGGED_IN] = false
            p[KEY_IS_GUEST_MODE] = true
            p[KEY_USER_ID] = 0L
            p[KEY_NICKNAME] = "游客"
            p[KEY_AVATAR_URL] = ""
            p[KEY_PHONE] = ""
            p[KEY_ACCESS_TOKEN] = ""
            p[KEY_REFRESH_TOKEN] = ""
            p[KEY_USER_TYPE] = "guest"
            p[KEY_IS_VIP] = false
            p[KEY_VIP_TYPE] = "none"
            p[KEY_VIP_EXPIRE_TIME] = ""
        }
        // A blank snapshot stops synchronous token readers from returning tokens left over from an
        // earlier session.
        cacheTokens("", "")
    }

    /** 仅更新展示字段，不动 token / 登录态 */
    suspend fun updateUserInfo(user: SleepUserDto) {
        // When user.isVip is null, resolveVip falls back to vipStatus together with the normalized
        // type and expiry.
        val normalizedVipType = normalizeVipType(user.vipType)
        val normalizedVipExpireTime = user.vipExpireTime.orEmpty()
        val storedIsVip = resolveVip(user.isVip, user.vipStatus, normalizedVipType, normalizedVipExpireTime)

        // Login flags, tokens, user type and the guest device ID are left as they are, so this
        // works for both logged-in and guest sessions.
        context.userSessionDataStore.edit { p ->
            p[KEY_USER_ID] = user.id
            p[KEY_NICKNAME] = user.nickname.orEmpty()
            p[KEY_AVATAR_URL] = user.avatarUrl.orEmpty()
            p[KEY_PHONE] = user.phone.orEmpty()
            p[KEY_IS_VIP] = storedIsVip
            p[KEY_VIP_TYPE] = normalizedVipType
            p[KEY_VIP_EXPIRE_TIME] = normalizedVipExpireTime
        }
        Log.i(TAG, "updateUserInfo 完成：userId=${user.id}, resolvedIsVip=$storedIsVip")
    }

    suspend fun updateVipInfo(
        isVip: Boolean,
        vipType: String?,
        vipExpireTime: String?
    ) {
        val normalizedVipType = normalizeVipType(vipType)
        val normalizedVipExpireTime = vipExpireTime.orEmpty()
        // With a non-null isVip, resolveVip returns it directly, so the type and expiry are stored
        // but never change the flag.
        val storedIsVip = resolveVip(isVip, null, normalizedVipType, normalizedVipExpireTime)
        context.userSessionDataStore.edit { p ->
            p[KEY_IS_VIP] = storedIsVip
            p[KEY_VIP_TYPE] = normalizedVipType
            p[KEY_VIP_EXPIRE_TIME] = normalizedVipExpireTime
        }
    }

    // Wipes every key except a non-blank guest device ID. That ID is read first and written back
    // in the same edit, so later guest sessions reuse it.
    suspend fun logout() {
        val guestDeviceId = sessionFlow.first().guestDeviceId
        context.userSessionDataStore.edit { p ->
            p.clear()
            if (guestDeviceId.isNotBlank()) {
                p[KEY_GUEST_DEVICE_ID] = guestDeviceId
            }
        }
        cacheTokens("", "")
    }

    /** 本地保留用户资料，更新 access/refresh token 并据此刷新登录态 */
    suspend fun updateTokens(accessToken: String, refreshToken: String) {
        // Guest status comes from either the guest flag or a stored user type of guest. With both
        // tokens non-blank, a guest stays a guest and anyone else becomes logged in. If either
        // token is blank, both flags become false, so hasAccessApp turns false while the profile
        // stays stored.
        context.userSessionDataStore.edit { p ->
            val currentUserType = p[KEY_USER_TYPE].orEmpty()
            val isGuestSession = (p[KEY_IS_GUEST_MODE] ?: false) || currentUserType == "guest"
            val hasTokens = accessToken.isNotBlank() && refreshToken.isNotBlank()
            p[KEY_ACCESS_TOKEN] = accessToken
            p[KEY_REFRESH_TOKEN] = refreshToken
            p[KEY_IS_LOGGED_IN] = hasTokens && !isGuestSession
            p[KEY_IS_GUEST_MODE] = hasTokens && isGuestSession
            // Example: a non-guest with a blank stored type gets app, a non-guest with a non-blank
            // type keeps it, and any guest session is stamped guest.
            p[KEY_USER_TYPE] = when {
                isGuestSession -> "guest"
                currentUserType.isNotBlank() -> currentUserType
                else -> "app"
            }
        }
        cacheTokens(accessToken, refreshToken)
        Log.i(TAG, "updateTokens 完成")
    }

    // Reads come from the in-memory snapshot; only a first read made before any token write blocks
    // the calling thread on DataStore.
    fun getAccessTokenSync(): String = getTokenSnapshotSync().accessToken

    fun getRefreshTokenSync(): String = getTokenSnapshotSync().refreshToken

    // The snapshot is set before the blocking write, so threads reading tokens synchronously see
    // the new pair at once; updateTokens then sets it again. The caller blocks until the DataStore
    // edit finishes.
    fun updateTokensBlocking(accessToken: String, refreshToken: String) {
        cacheTokens(accessToken, refreshToken)
        runBlocking {
            updateTokens(accessToken, refreshToken)
        }
    }

    // Synchronous readers see blank tokens immediately, even before logout has cleared the store;
    // the caller blocks until it has.
    fun clearSessionBlocking() {
        cacheTokens("", "")
        runBlocking {
            logout()
        }
    }

    // The fast path returns the cached pair. Otherwise the pair is loaded from DataStore and
    // published with compareAndSet, so a token write that lands during the load is not overwritten
    // by older stored values, and in that case the newer cached pair is returned.
    private fun getTokenSnapshotSync(): TokenSnapshot {
        tokenSnapshot.get()?.let { return it }

        val session = runBlocking { sessionFlow.first() }
        val snapshot = TokenSnapshot(
            accessToken = session.accessToken,
            refreshToken = session.refreshToken
        )
        if (!tokenSnapshot.compareAndSet(null, snapshot)) {
            tokenSnapshot.get()?.let { return it }
        }
        return snapshot
    }

    // An unconditional set, so the last caller wins regardless of the order in which DataStore
    // edits complete.
    private fun cacheTokens(accessToken: String, refreshToken: String) {
        tokenSnapshot.set(
            TokenSnapshot(
                accessToken = accessToken,
                refreshToken = refreshToken
            )
        )
    }

    // Trims and lowercases the input, then keeps only the listed types. Anything else, including
    // null or blank, becomes none. Example: " VIP_Month " becomes vip_month, and "gold" becomes
    // none.
    private fun normalizeVipType(vipType: String?): String {
        val normalized = vipType.orEmpty().trim().lowercase()
        return when (normalized) {
            "vip_week",
            "vip_month",
            "vip_quarter",
            "vip_half_year",
            "vip_year",
            "monthly",
            "yearly",
            "permanent" -> normalized
            else -> "none"
        }
    }

    // A non-null explicit flag always wins. Otherwise only a vipStatus of 1 can grant VIP:
    // permanent always does, while monthly, yearly and vip_ types do so only while the expiry is
    // in the future. Callers pass an already normalized type, so none gives false.
    private fun resolveVip(
        isVip: Boolean?,
        vipStatus: Int?,
        vipType: String,
        vipExpireTime: String
    ): Boolean {
        if (isVip != null) return isVip
        if (vipStatus != 1) return false
        return when {
            vipType == "permanent" -> true
            vipType == "monthly" ||
                vipType == "yearly" ||
                vipType.startsWith("vip_") -> isFutureVipExpireTime(vipExpireTime)
            else -> false
        }
    }

    // T becomes a space and everything from the first dot onward is cut, so
    // yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss. Strings shorter than 19 characters, or
    // ones that fail to parse, count as not in the future.
    private fun isFutureVipExpireTime(raw: String): Boolean {
        val normalized = raw.trim()
            .replace("T", " ")
            .substringBefore(".")
        if (normalized.length < 19) return false
        return runCatching {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply {
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them over.
                isLenient = false
                // The first 19 characters are read as Asia/Shanghai local time, and any offset
                // after them is ignored.
                timeZone = TimeZone.getTimeZone("Asia/Shanghai")
            }.parse(normalized.substring(0, 19))?.after(Date()) == true
        }.getOrDefault(false)
    }

    companion object {
        private const val TAG = "UserSessionManager"
        /**
         * Legacy SharedPreferences file and key, read only by getOrCreateGuestDeviceId for
         * migration.
         */
        private const val LEGACY_DEVICE_PREFS = "app_prefs"
        private const val LEGACY_DEVICE_ID_KEY = "device_id"

        /**
         * These key names are the on-disk identifiers, so renaming one orphans values already
         * stored under it.
         */
        private val KEY_IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
        private val KEY_IS_GUEST_MODE = booleanPreferencesKey("is_guest_mode")
        private val KEY_USER_ID = longPreferencesKey("user_id")
        private val KEY_NICKNAME = stringPreferencesKey("nickname")
        private val KEY_AVATAR_URL = stringPreferencesKey("avatar_url")
        private val KEY_PHONE = stringPreferencesKey("phone")
        private val KEY_ACCESS_TOKEN = stringPreferencesKey("access_token")
        private val KEY_REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        private val KEY_USER_TYPE = stringPreferencesKey("user_type")
        private val KEY_IS_VIP = booleanPreferencesKey("is_vip")
        private val KEY_VIP_TYPE = stringPreferencesKey("vip_type")
        private val KEY_VIP_EXPIRE_TIME = stringPreferencesKey("vip_expire_time")
        private val KEY_GUEST_DEVICE_ID = stringPreferencesKey("guest_device_id")
    }
}
