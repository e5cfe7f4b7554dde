/*
 * Backs a profile detail screen by keeping one ProfileDetailUiState in a StateFlow and sending
 * one-off navigation effects through a SharedFlow. The stored session feeds the state continuously
 * through observeSession. Screen events start a server user refresh, cache summary reads, cache
 * clearing and logout, each in its own viewModelScope coroutine. Every writer reads the latest
 * state, copies it and replaces only its own fields. Logout emits navigation before it clears the
 * local session.
 */
package com.jalvirix.rumian.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.auth.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class ProfileDetailViewModel @Inject constructor(
    private val userSessionManager: UserSessionManager,
    private val authRepository: AuthRepository,
    private val mediaCacheManager: MediaCacheManager,
) : ViewModel() {
    /**
     * Every update goes through copy, so fields a writer does not name keep their current values.
     */
    private val _uiState = MutableStateFlow(ProfileDetailUiState())
    val uiState: StateFlow<ProfileDetailUiState> = _uiState.asStateFlow()

    /**
     * With no buffer, emit suspends until each current collector has taken the value.
     */
    private val _effect = MutableSharedFlow<ProfileDetailUiEffect>()
    val effect: SharedFlow<ProfileDetailUiEffect> = _effect.asSharedFlow()

    /**
     * Starts the session collection and a first cache read as soon as the view model is created,
     * before any OnEnter event arrives.
     */
    init {
        observeSession()
        refreshCacheSummary()
    }

    private fun observeSession() {
        viewModelScope.launch {
            // A logged-out session gets an empty avatar, a fixed nickname and userId 0. The VIP
            // fields pass through unchanged whether or not the user is logged in.
            userSessionManager.sessionFlow.collectLatest { session ->
                val vipInfo = session.isVip to session.vipType
                val vipExpireTime = session.vipExpireTime
                val loggedIn = session.isLoggedIn
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isLoggedIn = loggedIn,
                    avatarUrl = if (loggedIn) session.avatarUrl else "",
                    nickname = if (loggedIn) session.nickname.ifBlank { "微信用户" } else "未登录",
                    userId = if (loggedIn) session.userId else 0L,
                    isVip = session.isVip,
                    vipType = session.vipType,
                    vipExpireTime = session.vipExpireTime,
                    vipStatusText = buildVipStatusText(vipInfo.first, vipInfo.second, vipExpireTime),
                    isLoggingOut = false,
                )
            }
        }
    }

    fun onEvent(event: ProfileDetailUiEvent) {
        when (event) {
            // Entering the screen reads the cache summary again, on top of the read done in init.
            ProfileDetailUiEvent.OnEnter -> {
                refreshUserInfo()
                refreshCacheSummary()
            }

            ProfileDetailUiEvent.OnLogoutClick -> logout()
            ProfileDetailUiEvent.OnClearCacheClick -> clearCache()
            ProfileDetailUiEvent.OnAlertDialogDismiss -> {
                _uiState.value = _uiState.value.copy(
                    showAlertDialog = false,
                    alertMessage = "",
                )
            }
        }
    }

    private fun refreshUserInfo() {
        // Skips the network call for logged-out users. This relies on observeSession having
        // already set isLoggedIn, so an OnEnter that comes before the first session emission does
        // nothing.
        if (!_uiState.value.isLoggedIn) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                showAlertDialog = false,
                alertMessage = "",
            )
            // On success, server data replaces the session-derived fields. A null isVip falls back
            // to vipStatus == 1, and a blank vipType becomes "none". Any later session emission
            // overwrites these fields again.
            authRepository.fetchCurrentUserInfo()
                .onSuccess { user ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        avatarUrl = user.avatarUrl.orEmpty(),
                        nickname = user.nickname.orEmpty().ifBlank { "微信用户" },
                        userId = user.id,
                        isVip = user.isVip ?: (user.vipStatus == 1),
                        vipType = user.vipType.orEmpty().ifBlank { "none" },
                        vipExpireTime = user.vipExpireTime.orEmpty(),
                        vipStatusText = buildVipStatusText(
                            isVip = user.isVip ?: (user.vipStatus == 1),
                            vipType = user.vipType.orEmpty().ifBlank { "none" },
                            vipExpireTime = user.vipExpireTime.orEmpty(),
                        ),
                        showAlertDialog = false,
                        alertMessage = "",
                    )
                }
                .onFailure {
                    // A failed fetch is silent: no alert is shown, and the session-derived values
                    // stay in place.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        showAlertDialog = false,
                        alertMessage = "",
                    )
                }
        }
    }

    private fun refreshCacheSummary() {
        viewModelScope.launch {
            // On failure the previous cache texts stay. The limit text is the sum of the audio and
            // image limits; for example, 512 MB plus 128 MB is shown as "640.0 MB".
            runCatching { mediaCacheManager.getCacheSummary() }
                .onSuccess { summary ->
                    _uiState.value = _uiState.value.copy(
                        cacheSizeText = formatBytes(summary.totalBytes),
                        cacheLimitText = formatBytes(summary.audioLimitBytes + summary.imageLimitBytes),
                    )
                }
        }
    }

    private fun clearCache() {
        // Ignores a click that arrives while a clear is already flagged as running.
        if (_uiState.value.isClearingCache) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isClearingCache = true,
                showAlertDialog = false,
                alertMessage = "",
            )
            // The "nothing to clear" message is chosen only when both the deleted bytes and the
            // file count are zero or less. Otherwise the message shows the formatted number of
            // deleted bytes.
            runCatching { mediaCacheManager.clearAllMediaCache() }
                .onSuccess { deleteResult ->
                    _uiState.value = _uiState.value.copy(
                        isClearingCache = false,
                        cacheSizeText = "0 B",
                        showAlertDialog = true,
                        alertMessage = if (deleteResult.deletedBytes <= 0L && deleteResult.deletedFileCount <= 0) {
                            "当前没有可清理的缓存"
                        } else {
                            "已清理缓存 ${formatBytes(deleteResult.deletedBytes)}"
                        },
                    )
                    // The size text shows "0 B" at once, then this re-read replaces it with the
                    // size the cache manager actually reports.
                    refreshCacheSummary()
                }
                .onFailure { throwable ->
                    _uiState.value = _uiState.value.copy(
                        isClearingCache = false,
                        showAlertDialog = true,
                        alertMessage = throwable.message?.takeIf { it.isNotBlank() } ?: "清理缓存失败，请稍后重试",
                    )
                }
        }
    }

    private fun logout() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoggingOut = true,
                showAlertDialog = false,
                alertMessage = "",
            )
            // Takes the current session snapshot, because the refresh token must be read before
            // the session is cleared.
            val session = userSessionManager.sessionFlow.first()
            // The local session is cleared whether or not the server logout succeeds.
            if (session.refreshToken.isNotBlank()) {
                authRepository.logout(session.refreshToken)
            }
            // With no replay or buffer, this event is dropped if no collector is subscribed when
            // it is emitted. It goes before the local logout: a cleared session sends the app to
            // Login over Home and takes this page (and its collector) away first.
            _effect.emit(ProfileDetailUiEffect.NavigateToLogin)
            // Clearing the session also emits into sessionFlow, and observeSession resets
            // isLoggingOut there too. Leaving this page must not cancel it.
            withContext(NonCancellable) { userSessionManager.logout() }
            // isLoggingOut is reset here as well as in observeSession, which runs when the cleared
            // session is emitted.
            _uiState.value = _uiState.value.copy(isLoggingOut = false)
        }
    }

    /**
     * The checks run in order. A non-VIP user gets the plain label. A "permanent" type matches in
     * any case, so "PERMANENT" also matches, and it wins over an expire time. Next comes a
     * non-blank expire date, and last the bare VIP label.
     */
    private fun buildVipStatusText(
        isVip: Boolean,
        vipType: String,
        vipExpireTime: String,
    ): String = when {
        !isVip -> "普通用户"
        vipType.equals("permanent", ignoreCase = true) -> "VIP会员 · 永久有效"
        vipExpireTime.isNotBlank() -> "VIP会员 · 有效期至 $vipExpireTime"
        else -> "VIP会员"
    }

    private fun formatBytes(bytes: Long): String {
        // Negative sizes are clamped to zero, and the value is converted to Double so the division
        // keeps its fraction. Units step by 1024: 1023 gives "1023 B", 1536 gives "1.5 KB", and
        // 5,000,000 gives "4.8 MB". format uses the default locale, so the decimal separator can
        // differ between devices.
        val safeBytes = bytes.coerceAtLeast(0L).toDouble()
        return when {
            safeBytes >= 1024.0 * 1024.0 * 1024.0 -> "%.1f GB".format(safeBytes / (1024.0 * 1024.0 * 1024.0))
            safeBytes >= 1024.0 * 1024.0 -> "%.1f MB".format(safeBytes / (1024.0 * 1024.0))
            safeBytes >= 1024.0 -> "%.1f KB".format(safeBytes / 1024.0)
            else -> "${safeBytes.toLong()} B"
        }
    }
}
