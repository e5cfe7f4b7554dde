/*
 * Holds one fixed size: the favorite list's 132 dp bottom padding.
 */
package com.jalvirix.rumian.feature.favorite

import androidx.compose.ui.unit.dp

internal object FavoriteUiSpecs {
    val ListBottomPadding = 132.dp
}
