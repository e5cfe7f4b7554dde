/*
 * Turns the session stream into a gate state held in a StateFlow scoped to this view model, which
 * the destination composable collects to pick what to render.
 */
package com.jalvirix.rumian.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvirix.rumian.core.network.UserSessionManager

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * 会员购买页授权门禁。
 *
 * 从 [UserSessionManager.sessionFlow] 派生三态 [AuthGateState]；初始为 Loading，
 * 最后一个订阅者离开 5 秒后停止收集上游。
 */
@HiltViewModel
internal class AuthGateViewModel @Inject constructor(
    userSessionManager: UserSessionManager,
) : ViewModel() {

    val authState: StateFlow<AuthGateState> = userSessionManager.sessionFlow
        .map { session ->
            when {
                // Checking isLoggedIn first means a logged-out session maps to Guest even with a
                // positive userId; isLoggedIn true with userId 0 reaches the else branch.
                !session.isLoggedIn -> AuthGateState.Guest
                // 已登录但用户 ID 无效时仍按游客处理
                session.userId > 0L -> AuthGateState.LoggedIn
                else -> AuthGateState.Guest
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = AuthGateState.Loading,
        )
}
