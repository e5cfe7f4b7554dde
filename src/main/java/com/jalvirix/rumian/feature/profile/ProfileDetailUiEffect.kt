/*
 * One-off effects the profile detail screen emits; the only one is a request to go to login.
 */
package com.jalvirix.rumian.feature.profile

sealed interface ProfileDetailUiEffect {
    data object NavigateToLogin : ProfileDetailUiEffect
}
