/*
 * Builds the top bar list item, passing the back callback and palette unchanged to DetailTopBar.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileDetailTopBarItem(
    private val onBackClick: () -> Unit,
    private val palette: ProfileDetailPalette,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DetailTopBar(
            onBackClick = onBackClick,
            palette = palette,
        )
    }
}
