/*
 * Draws a small circular progress spinner inside a row, sized by the compact icon size and
 * coloured with the palette's logout colour.
 */
package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.theme.SleepIconSizes

internal class ActionGroupCardProgress(
    private val iconSizes: SleepIconSizes,
    private val palette: ProfileDetailPalette,
) {
    @Composable
    operator fun RowScope.invoke() {
        // No progress value is passed, so the indicator is indeterminate and keeps spinning for as
        // long as it stays in composition.
        CircularProgressIndicator(
            modifier = Modifier.size(iconSizes.compact),
            color = palette.logout,
            strokeWidth = 2.dp
        )
    }
}
