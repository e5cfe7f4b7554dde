/*
 * Screen state rendered by LoginScreen, with every flag starting false.
 */
package com.jalvirix.rumian.feature.auth

data class LoginUiState(
    val isLoading: Boolean = false,
    val agreedProtocol: Boolean = false,
    val showAgreementDialog: Boolean = false
)
