/*
 * Adds a click modifier that draws no press feedback and a text button built on it. The button
 * reads the sleep theme tokens and picks the primary or disabled color from `enabled`. It lays its
 * content out in a centered row that has a minimum touch size.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

@Composable
fun Modifier.sleepNoRippleClickable(
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    // `remember` keeps one interaction source for this call site across recompositions. With
    // `indication = null`, no ripple or highlight is drawn on press.
    val source = remember { MutableInteractionSource() }
    return clickable(
        interactionSource = source,
        indication = null,
        enabled = enabled,
        onClick = onClick
    )
}

@Composable
fun SleepTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    val tokens = LocalSleepTokens.current
    val contentColor = if (enabled) tokens.primary else tokens.onDisabled

    // Text and icons inside the row that take their default color from `LocalContentColor` use
    // this color, so callers need not pass it.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        // Modifier order matters here. The 48×40 dp minimum size comes before `clickable`, so the
        // tap target is at least that large. Padding comes after it, so taps on the padding still
        // count.
        Row(
            modifier = modifier
                .defaultMinSize(minWidth = 48.dp, minHeight = 40.dp)
                .sleepNoRippleClickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
