/*
 * Shows the given string as a Text in the palette's title color, for use inside a row.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ActionText(actionText: String, palette: HomePalette) {
    Text(
        text = actionText,
        color = palette.title,
    )
}
