/*
 * Holds the seven colors of a playable list item. `@Immutable` lets Compose skip recomposition
 * when an equal instance is passed.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class SleepPlayableListItemColors(
    val index: Color,
    val title: Color,
    val subtitle: Color,
    val active: Color,
    val chipContainer: Color,
    val chipContent: Color,
    val indicator: Color
)
