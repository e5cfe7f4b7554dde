package com.jalvirix.rumian.feature.discover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

@Composable
fun rememberDiscoverPalette(isDarkTheme: Boolean): DiscoverPalette {
    // Colors come from the design tokens; isDarkTheme only keys the remembered value.
    val tokens = LocalSleepTokens.current
    // Tokens are a key too, so changed tokens rebuild the palette instead of keeping stale colors.
    return remember(tokens, isDarkTheme) {
        // Arguments are positional, so this order must match the DiscoverPalette constructor's
        // parameters.
        DiscoverPalette(
            tokens.textStrong,
            tokens.textWeak,
            tokens.surface1,
            tokens.strokeSubtle
        )
    }
}
