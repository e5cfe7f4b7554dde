/*
 * Connects the login view model to the login screen. State is collected with lifecycle awareness
 * and rendered by LoginScreen, user actions go back through onEvent, and one-off effects become
 * navigation callbacks or a short toast.
 */
package com.jalvirix.rumian.feature.auth

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun LoginRoute(
    onLoginSuccess: () -> Unit,
    onEnterAsGuest: () -> Unit,
    onUserAgreementClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on Unit, so effect collection starts once when the route enters composition and is not
    // restarted by recomposition.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                LoginUiEffect.LoginSuccess -> onLoginSuccess()
                LoginUiEffect.EnterAsGuest -> onEnterAsGuest()
                is LoginUiEffect.ShowToast -> {
                    Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    LoginScreen(
        uiState,
        viewModel::onEvent,
        onUserAgreementClick,
        onPrivacyPolicyClick
    )
}
