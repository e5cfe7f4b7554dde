/*
 * Lists the profile screen's effects: a toast message, or navigation to login or membership.
 */
package com.jalvirix.rumian.feature.profile

sealed interface ProfileUiEffect {
    data class ShowToast(val message: String) : ProfileUiEffect
    data object NavigateToLogin : ProfileUiEffect
    data object NavigateToVip : ProfileUiEffect
}
