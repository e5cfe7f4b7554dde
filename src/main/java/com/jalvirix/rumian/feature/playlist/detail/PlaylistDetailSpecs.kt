/*
 * Holds fixed layout sizes, here the list's 132 dp bottom padding.
 */
package com.jalvirix.rumian.feature.playlist.detail

import androidx.compose.ui.unit.dp

internal object PlaylistDetailSpecs {
    val ListBottomPadding = 132.dp
}
