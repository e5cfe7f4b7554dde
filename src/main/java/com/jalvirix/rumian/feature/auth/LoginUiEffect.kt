/*
 * One-time signals the route consumes to navigate or show a toast.
 */
package com.jalvirix.rumian.feature.auth

sealed interface LoginUiEffect {
    data object LoginSuccess : LoginUiEffect
    data object EnterAsGuest : LoginUiEffect
    data class ShowToast(val message: String) : LoginUiEffect
}
