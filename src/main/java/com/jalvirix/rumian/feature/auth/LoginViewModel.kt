/*
 * Drives the login screen: onEvent takes user actions, uiState publishes screen state, and effect
 * carries one-off toasts and navigation. WeChat login is a round trip: startWechatLogin sets
 * isLoading and asks the manager to launch, and the outcome arrives later on the manager's result
 * flow collected in init, which either exchanges the code through the repository or clears
 * loading. Guest entry takes a local-only path when the agreement is unchecked and a repository
 * path when it is checked.
 */
package com.jalvirix.rumian.feature.auth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.data.repository.auth.AuthRepository
import com.jalvirix.rumian.feature.auth.wechat.WechatAuthManager
import com.jalvirix.rumian.feature.auth.wechat.WechatAuthResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val wechatAuthManager: WechatAuthManager,
    private val privacyConsentManager: PrivacyConsentManager,
    private val userSessionManager: UserSessionManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * No replay or buffer, so an effect emitted while nothing collects is lost rather than
     * delivered later.
     */
    private val _effect = MutableSharedFlow<LoginUiEffect>()
    val effect: SharedFlow<LoginUiEffect> = _effect.asSharedFlow()

    init {
        viewModelScope.launch {
            // A null value means no pending result; the collector runs for the ViewModel's whole
            // scope.
            wechatAuthManager.result.collect { result ->
                if (result == null) return@collect
                Log.i("WechatDiag", "LoginViewModel received result=${result.javaClass.simpleName}")
                // Cleared before handling so the same result is not acted on twice.
                wechatAuthManager.consumeResult()
                when (result) {
                    is WechatAuthResult.Success -> loginWithWechatCode(result.code)
                    WechatAuthResult.Cancelled -> {
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        _effect.emit(LoginUiEffect.ShowToast("已取消微信登录"))
                    }

                    is WechatAuthResult.Error -> {
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        _effect.emit(LoginUiEffect.ShowToast(result.message))
                    }
                }
            }
        }
    }

    fun onEvent(event: LoginUiEvent) {
        when (event) {
            LoginUiEvent.OnWechatLoginClick -> {
                // If the box is unticked, the dialog opens instead, and its confirm event resumes
                // the same consent-then-login sequence.
                if (ensureAgreementOrShowDialog()) {
                    privacyConsentManager.grantUserConsent()
                    startWechatLogin()
                }
            }

            // Skip and Close share one guest path.
            LoginUiEvent.OnSkipClick -> enterAsGuest()
            LoginUiEvent.OnCloseClick -> enterAsGuest()
            is LoginUiEvent.OnAgreementCheckedChange -> {
                _uiState.value = _uiState.value.copy(agreedProtocol = event.checked)
            }

            LoginUiEvent.OnAgreementDialogDismiss -> {
                _uiState.value = _uiState.value.copy(showAgreementDialog = false)
            }

            LoginUiEvent.OnAgreementDialogConfirm -> {
                _uiState.value =
                    _uiState.value.copy(agreedProtocol = true, showAgreementDialog = false)
                privacyConsentManager.grantUserConsent()
                startWechatLogin()
            }
        }
    }

    private fun ensureAgreementOrShowDialog(): Boolean {
        if (_uiState.value.agreedProtocol) return true
        _uiState.value = _uiState.value.copy(showAgreementDialog = true)
        return false
    }

    private fun startWechatLogin() {
        // Ignores repeat taps while a login is in flight; only a delivered result, a launch
        // failure or the backend outcome clears the flag.
        if (_uiState.value.isLoading) return
        _uiState.value = _uiState.value.copy(isLoading = true)
        Log.i("WechatDiag", "LoginViewModel.startWechatLogin")
        // On success nothing happens here; the outcome comes back through the result flow
        // collected in init.
        wechatAuthManager.startLogin().onFailure { error ->
            _uiState.value = _uiState.value.copy(isLoading = false)
            // onFailure is not a suspend context, so emitting needs its own coroutine.
            viewModelScope.launch {
                _effect.emit(LoginUiEffect.ShowToast(error.message ?: "无法发起微信登录"))
            }
        }
    }

    /**
     * Both branches clear isLoading before emitting, so the screen is no longer loading when it
     * reacts to the effect.
     */
    private suspend fun loginWithWechatCode(code: String) {
        Log.i("WechatDiag", "LoginViewModel.loginWithWechatCode: codeLength=${code.length}")
        authRepository.wechatLogin(code)
            .onSuccess {
                Log.i("WechatDiag", "LoginViewModel backend login success")
                _uiState.value = _uiState.value.copy(isLoading = false)
                _effect.emit(LoginUiEffect.LoginSuccess)
            }
            .onFailure { error ->
                Log.e(
                    "WechatDiag",
                    "LoginViewModel backend login failed: type=${error.javaClass.name}, message=${error.message}",
                    error,
                )
                val message = RequestErrorMessageResolver.resolve(error, "登录失败，请稍后重试")
                _uiState.value = _uiState.value.copy(isLoading = false)
                _effect.emit(LoginUiEffect.ShowToast(message))
            }
    }

    private fun enterAsGuest() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // With the agreement unticked, guest access is only saved locally, without granting
            // consent or calling the repository; runCatching turns a thrown exception into a
            // toast.
            if (!_uiState.value.agreedProtocol) {
                runCatching { userSessionManager.saveGuestAccess() }
                    .onSuccess {
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        _effect.emit(LoginUiEffect.EnterAsGuest)
                    }
                    .onFailure { error ->
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        _effect.emit(
                            LoginUiEffect.ShowToast(error.message ?: "进入游客模式失败"),
                        )
                    }
                // Keeps the consent and repository steps below for the agreed case only.
                return@launch
            }
            privacyConsentManager.grantUserConsent()
            authRepository.enterGuest()
                .onSuccess {
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    _effect.emit(LoginUiEffect.EnterAsGuest)
                }
                .onFailure { error ->
                    val message =
                        RequestErrorMessageResolver.resolve(error, "游客进入失败，请稍后重试")
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    _effect.emit(LoginUiEffect.ShowToast(message))
                }
        }
    }
}
