/*
 * Closed set of four stateless profile events, so a when over them needs no else branch.
 */
package com.jalvirix.rumian.feature.profile

sealed interface ProfileUiEvent {
    data object OnEnter : ProfileUiEvent
    data object OnLoginClick : ProfileUiEvent
    data object OnLogoutClick : ProfileUiEvent
    data object OnVipClick : ProfileUiEvent
}
