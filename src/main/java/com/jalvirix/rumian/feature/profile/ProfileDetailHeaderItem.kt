/*
 * Builds the header list item by passing the avatar, nickname and user id from the UI state into
 * DetailHeader, with a border only when isNight is true.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileDetailHeaderItem(
    private val state: ProfileDetailUiState,
    private val palette: ProfileDetailPalette,
    private val isNight: Boolean,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DetailHeader(
            avatarUrl = state.avatarUrl,
            nickname = state.nickname,
            userId = state.userId,
            palette = palette,
            showBorder = isNight,
        )
    }
}
