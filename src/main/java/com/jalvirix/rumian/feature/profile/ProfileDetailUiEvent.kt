/*
 * Events the profile detail screen sends upward: entering the screen, clearing cache, logging out
 * and dismissing a dialog.
 */
package com.jalvirix.rumian.feature.profile

sealed interface ProfileDetailUiEvent {
    data object OnEnter : ProfileDetailUiEvent
    data object OnClearCacheClick : ProfileDetailUiEvent
    data object OnLogoutClick : ProfileDetailUiEvent
    data object OnAlertDialogDismiss : ProfileDetailUiEvent
}
