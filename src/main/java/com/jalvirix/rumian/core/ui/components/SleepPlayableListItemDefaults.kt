/*
 * Builds item colors from the current sleep theme tokens. Any slot can be overridden by a named
 * argument.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

object SleepPlayableListItemDefaults {
    /**
     * Default values read `LocalSleepTokens` at call time, so this must run inside composition.
     * `indicator` defaults to the resolved `active`, so overriding only `active` changes both.
     * `index` is `textWeak` at 72% alpha and `chipContainer` is `textWeak` at 8%.
     */
    @Composable
    fun colors(
        index: Color = LocalSleepTokens.current.textWeak.copy(alpha = 0.72f),
        title: Color = LocalSleepTokens.current.textStrong,
        subtitle: Color = LocalSleepTokens.current.textWeak,
        active: Color = LocalSleepTokens.current.primary,
        chipContainer: Color = LocalSleepTokens.current.textWeak.copy(alpha = 0.08f),
        chipContent: Color = LocalSleepTokens.current.textWeak,
        indicator: Color = active
    ): SleepPlayableListItemColors = SleepPlayableListItemColors(
        index = index,
        title = title,
        subtitle = subtitle,
        active = active,
        chipContainer = chipContainer,
        chipContent = chipContent,
        indicator = indicator
    )
}
