/*
 * User actions the screen sends to the view model's onEvent, covering login, skip, close, and the
 * agreement checkbox and dialog.
 */
package com.jalvirix.rumian.feature.auth

sealed interface LoginUiEvent {
    data object OnWechatLoginClick : LoginUiEvent
    data object OnSkipClick : LoginUiEvent
    data object OnCloseClick : LoginUiEvent

    data class OnAgreementCheckedChange(val checked: Boolean) : LoginUiEvent
    data object OnAgreementDialogConfirm : LoginUiEvent
    data object OnAgreementDialogDismiss : LoginUiEvent
}
