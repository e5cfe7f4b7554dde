/*
 * Builds the membership info list item. VIP flag, type and expiry from the UI state go into
 * InfoGroupCard, and the orders tap goes straight to the given callback.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileDetailInfoItem(
    private val state: ProfileDetailUiState,
    private val onMyOrdersClick: () -> Unit,
    private val palette: ProfileDetailPalette,
    private val isNight: Boolean,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        InfoGroupCard(
            isVip = state.isVip,
            vipType = state.vipType,
            vipExpireTime = state.vipExpireTime,
            onMyOrdersClick = onMyOrdersClick,
            palette = palette,
            showBorder = isNight,
        )
    }
}
