/*
 * Provides the text-only button used by dialogs: a centred Text in a clickable Box with a minimum
 * height and caller-supplied padding. It is coloured from the theme tokens unless the caller
 * passes a colour.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * A text-only dialog action; an unspecified color falls back to the weak text color.
 */
@Composable
fun TextAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    minHeight: Dp,
    contentPadding: PaddingValues,
    color: Color = Color.Unspecified,
) {
    val tokens = LocalSleepTokens.current
    // heightIn and clickable come before padding, so the tap area includes the padding and is at
    // least minHeight tall.
    Box(
        modifier = modifier
            .heightIn(min = minHeight)
            .clickable(onClick = onClick)
            .padding(contentPadding),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (color == Color.Unspecified) tokens.textWeak else color,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
