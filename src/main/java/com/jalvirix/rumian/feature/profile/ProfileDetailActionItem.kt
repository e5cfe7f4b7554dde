/*
 * Builds the list item that holds the cache, privacy and logout actions. It passes cache and busy
 * flags from the UI state into ActionGroupCard. Clear-cache and logout taps do not act directly;
 * they only raise the shared dialog flags that the caller owns and watches.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ProfileDetailActionItem(
    private val state: ProfileDetailUiState,
    private val onPrivacyPermissionClick: () -> Unit,
    private val palette: ProfileDetailPalette,
    private val isNight: Boolean,
    private val showClearCacheDialog: MutableState<Boolean>,
    private val showLogoutDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ActionGroupCard(
            cacheSizeText = state.cacheSizeText,
            cacheLimitText = state.cacheLimitText,
            isClearingCache = state.isClearingCache,
            isLoggingOut = state.isLoggingOut,
            onClearCacheClick = remember(state) {
                {
                    // Taps are ignored while a clear is already running, so the confirm dialog
                    // cannot be reopened mid-operation.
                    if (!state.isClearingCache) {
                        showClearCacheDialog.value = true
                    }
                }
            },
            onPrivacyPermissionClick = onPrivacyPermissionClick,
            onLogoutClick = remember(state) {
                {
                    // Same guard as for the cache: no logout dialog while a logout is in progress.
                    if (!state.isLoggingOut) {
                        showLogoutDialog.value = true
                    }
                }
            },
            palette = palette,
            showBorder = isNight,
        )
    }
}
